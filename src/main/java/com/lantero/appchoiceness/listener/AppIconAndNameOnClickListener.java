/*
 * Click handler that opens the recommended-app detail screen for one app id. If the hosting
 * activity has a progress bar registered for that app, it also passes along that bar's current
 * progress.
 */
package com.lantero.appchoiceness.listener;

import android.content.Intent;
import android.view.View;

import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.activity.RecomAppDetailActivity;

public class AppIconAndNameOnClickListener implements View.OnClickListener{
	private long appid;
	private BaseActivity context;
	private String title;
	private String content;
	private String icon;
	private String url;
	
	public AppIconAndNameOnClickListener(BaseActivity context,long appid) {
		this.appid = appid;
		this.context = context;
	} 
	public AppIconAndNameOnClickListener(long appid, BaseActivity context,
			String title, String content, String icon, String url) {
		this.appid = appid;
		this.context = context;
		this.title = title;
		this.content = content;
		this.icon = icon;
		this.url = url;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,RecomAppDetailActivity.class);
		// The id is stored as a long extra, so the detail screen has to read it back as a long.
		intent.putExtra("id", appid);
		//查看如果该应用正在下载中再次点击到详情，并传递下载进度
		if(context.pbs!=null&&context.pbs.size()>0) {
			if(context.pbs.get(appid)!=null) {
				intent.putExtra("progress", context.pbs.get(appid).getProgress());
			}
		}
		context.startActivity(intent);
	}
}
