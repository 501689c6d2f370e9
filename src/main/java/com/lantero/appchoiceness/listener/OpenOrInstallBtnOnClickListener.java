/*
 * Click handler in the download manager that opens or installs the app whose id is the clicked
 * view's tag.
 */
package com.lantero.appchoiceness.listener;

import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.DownManagerActivity;
import com.lantero.appchoiceness.util.ApplicationUtil;

public class OpenOrInstallBtnOnClickListener implements View.OnClickListener{

	private long appid;
	private DownManagerActivity context;
	private String pkgname;
	private long id;
	public OpenOrInstallBtnOnClickListener(DownManagerActivity context) {
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		appid= (Long) v.getTag();
		// The button and the package name are both looked up in the activity's maps by that id.
		// The button's label decides the action, and any label other than open or install does
		// nothing.
		TextView tv_currentbtn=context.btns.get(appid);
		pkgname = context.pkgnames.get(appid);
		if(tv_currentbtn.getText().equals(context.getResources().getString(R.string.open))){
			//打开
			ApplicationUtil.openApp(context, pkgname);
		}else if(tv_currentbtn.getText().equals(context.getResources().getString(R.string.install))){
			//安装
			ApplicationUtil.installAPK(context, appid);
		}
	}

}
