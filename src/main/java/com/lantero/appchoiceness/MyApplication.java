/*
 * Sets up the process at startup. It initialises the shared ImageLoader with the default
 * configuration, then starts SubmitDataService with a type extra: "1" on the first launch after
 * install and "0" on later launches. stateMap is a static map shared across the whole process,
 * keyed by app id.
 */
package com.lantero.appchoiceness;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantero.appchoiceness.service.SubmitDataService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
	/** 各应用的下载状态: 2 下载中, 3 暂停, 4 完成 */
	public static Map<Long, Integer> stateMap = new HashMap<Long, Integer>();
	private long appidState;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 安装后第一次启动为激活(1),以后为启动(0)
		SharedPreferences sp = getSharedPreferences("appstart", MODE_PRIVATE);
		boolean activated = sp.getBoolean("activated", false);
		if (!activated) {
			sp.edit().putBoolean("activated", true).commit();
		}
		Intent intent = new Intent(this, SubmitDataService.class);
		// The flag is read before the commit, so the launch that writes it still reports "1".
		intent.putExtra("type", activated ? "0" : "1");
		startService(intent);
	}

	public void setAppidState(long appidState) {
		this.appidState = appidState;
	}
}
