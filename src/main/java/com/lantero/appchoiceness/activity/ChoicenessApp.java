/*
 * Home "recommended" tab. It reuses AppListActivity's paged list, pointed at the recommendation
 * URL with isTuijian set, and adds a settings button. Both ways of leaving, the hardware Back key
 * and the title back button, open a confirm dialog instead; confirming dismisses the dialog and
 * calls exit().
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.TwoBtnTipsDialog;

/**
 * 首页“推荐”标签：精品推荐应用列表，沿用AppListActivity的分页列表
 */
public class ChoicenessApp extends AppListActivity {

	{
		// This instance initialiser runs before onCreate, so the superclass already sees these
		// values when it builds the list.
		listUrl = Constant.URI_APPCHOIC_TJ;
		isTuijian = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppListActivity从intent读取标题和是否显示设置按钮
		getIntent().putExtra("name", getResources().getString(R.string.choicapp));
		getIntent().putExtra("isShowSetting", true);
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.to(ChoicenessApp.this, SettingActivity.class);
			}
		});
	}

	private void showExitDialog() {
		final TwoBtnTipsDialog dialog = new TwoBtnTipsDialog(this, R.style.Diy_Dialog, "确定退出软件吗？", "确定", "取消");
		dialog.setClickListener(new TwoBtnTipsDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				dialog.dismiss();
				exit();
			}

			@Override
			public void doCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is consumed. Repeat events from holding the key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void back(View v) {
		showExitDialog();
	}
}
