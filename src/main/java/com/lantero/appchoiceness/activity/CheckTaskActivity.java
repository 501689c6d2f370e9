/*
 * Shows the details of one task passed in the launching intent: its image, name, coin reward,
 * description and whether it is finished. onCreate speaks a prompt first. Then initLayout finds
 * the views and hides the parts of the shared item layout not used here, and initData fills them,
 * so these two calls must run in that order.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.TaskInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ImageUtil;

/**
 * 任务（关卡）查看的详细介绍界面
 */
public class CheckTaskActivity extends BaseActivity {

	private Context context;
	private UserInfoSp sp;
	private TextView mTitle;
	private ImageView mImage;
	private TextView mGold;
	private TextView mPrizeState;
	private TextView bottomBtn;
	private TaskInfo mTaskInfo;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_task);
		
		context = this;
		suoffline.play(getResources().getString(R.string.taskDetails));
		initLayout();
		
		initData();
	}
	
	private void initData() {
		// The caller must put a TaskInfo under the "taskInfo" extra; if the intent has no extras,
		// getExtras returns null and this line throws.
		mTaskInfo = (TaskInfo) this.getIntent().getExtras().get("taskInfo");
		ImageUtil.setImageLoader(mTaskInfo.img, mImage);
		mTitle.setText(mTaskInfo.name);
		mGold.setText("+金币" + mTaskInfo.coin);
		mPrizeState.setText(mTaskInfo.description);
		// A finished task gets a gray button labelled as done; an unfinished one gets the green
		// selector and the not-done label.
		if (mTaskInfo.status){
			bottomBtn.setBackgroundResource(R.color.gray);
			bottomBtn.setText("已完成");
		} else {
			bottomBtn.setBackgroundResource(R.drawable.selector_green_gray2);
			bottomBtn.setText("未完成");
		}
	}

	private void initLayout() {
		
		((TextView) findViewById(R.id.title)).setText("任务详情");
		((TextView) findViewById(R.id.tv_setting)).setVisibility(View.GONE);
		
		findViewById(R.id.tv_percentage_item).setVisibility(View.GONE);
		findViewById(R.id.tv_description_title).setVisibility(View.GONE);
		findViewById(R.id.tv_surplus_item).setVisibility(View.GONE);
		findViewById(R.id.btn_item).setVisibility(View.GONE);
		
		mImage = (ImageView) findViewById(R.id.iv_appIcon_item);
		mTitle = (TextView) findViewById(R.id.tv_title_item);
		mGold = (TextView) findViewById(R.id.tv_need_item);
		mPrizeState = (TextView) findViewById(R.id.task_useMethod);
		bottomBtn = (TextView) findViewById(R.id.task_BottomBtn);
		
		
	}
}
