/*
 * Shows the user-installed apps returned by ApplicationUtil.getUserAppList in a list with a
 * "(count)" header, and keeps that list in step with uninstalls that happen while the screen is
 * open. initView builds the adapter over listInfo and registers UninstallReceiver. Each removal
 * broadcast drops the matching entry from that same shared list, hands the list back to the
 * adapter and refreshes the count. The receiver is registered in initView and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.lantero.appchoiceness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.UninstallAdapter;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;
import com.lantero.appchoiceness.util.ApplicationUtil;

import java.util.List;

public class UninstallActivity extends BaseActivity {

	@ViewInject(R.id.tv_update_or_uninstall_title)
	TextView tv_second_title;
	@ViewInject(R.id.title)
	TextView tv_title;
	@ViewInject(R.id.lv_update_or_uninstall)
	ListView lv_uninstall;
	@ViewInject(R.id.tv_update_or_uninstall_count)
	TextView tv_count;// 已安装应用数
	@ViewInject(R.id.tv_setting)
	TextView tv_right;
	private String num;
	public static UninstallAdapter adapter;
	private List<PackageInfo> listInfo;
	private UserInfoSp sp;
	private DownedAppRecordDBDao dar;
	private List<String> list;
	private UninstallReceiver mUninstallReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, R.layout.update_or_uninstall, null);
		// Injection runs against the inflated view before setContentView, so the @ViewInject
		// fields are bound before initView touches them.
		ViewUtils.inject(this, v);
		setContentView(v);
		activities.add(this);
		initView();
	}

	private void initView() {
		tv_title.setText(getResources().getString(R.string.app_unload));
		suoffline.play(getResources().getString(R.string.app_unload));
		tv_second_title.setText(getResources().getString(R.string.app_unload));
		tv_right.setVisibility(View.INVISIBLE);

		sp = UserInfoSp.getInstance(this);
		listInfo = ApplicationUtil.getUserAppList(this);

		// The header is the list size in brackets, e.g. 12 apps show "(12)".
		num = listInfo.size() + "";
		tv_count.setText("(" + num + ")");

		adapter = new UninstallAdapter(this, listInfo);
		adapter.setList(listInfo);
		lv_uninstall.setAdapter(adapter);

		// 注册卸载广播监听
		mUninstallReceiver = new UninstallReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package-removed broadcasts carry a "package:" data URI, and a filter without this scheme
		// would match none of them.
		filter.addDataScheme("package");
		registerReceiver(mUninstallReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUninstallReceiver);
		super.onDestroy();
	}

	public class UninstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 应用被卸载
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

		        // 按广播里的包名找到被卸载的那一行
		        String packageName = intent.getData().getSchemeSpecificPart();
		        // -1 means not found. The loop has no break, so if a package name appears twice,
		        // the last matching index wins.
		        int i = -1;
		        for (int j = 0; j < listInfo.size(); j++) {
		        	if (listInfo.get(j).packageName.equals(packageName)) {
		        		i = j;
		        	}
		        }
		        // A broadcast for a package that is not in the list leaves both the rows and the
		        // count untouched.
		        if(i!=-1 ){
		        	listInfo.remove(i);
					adapter.setList(listInfo);
					adapter.notifyDataSetChanged();
					// With 12 rows, one matching removal sets the header to "(11)".
					tv_count.setText("(" + listInfo.size() + ")");
					LogUtils.i("sssxxxsss");
		        }
		        LogUtils.i("ccc"+i);
			}
		}

	}

}
