/*
 * Common base for the app's screens. onCreate creates an empty JSON array and gets the shared
 * offline speech helper, and each resume and pause is reported to the Umeng analytics agent. A
 * static list of live activities lets exit finish every registered screen at once. Static maps
 * keyed by a Long id hold download tasks, states and sizes shared by all screens, while the
 * per-instance maps hold each screen's own views for those ids.
 */
package com.lantero.appchoiceness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.util.MultipleDownAsync;
import com.lantero.appchoiceness.util.SpeechUtilOffline;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BaseActivity extends Activity {
	public SpeechUtilOffline suoffline;
	public JSONArray array;
	public static Map<Long, MultipleDownAsync> listTask = new HashMap<Long, MultipleDownAsync>();
	public static Map<Long, Integer> downstates = new HashMap<Long, Integer>();
	public Map<Long, ProgressBar> pbs = new HashMap<Long, ProgressBar>();
	public Map<Long, TextView> btns = new HashMap<Long, TextView>();
	public Map<Long, TextView> scales = new HashMap<Long, TextView>();
	public Map<Long, TextView> process = new HashMap<Long, TextView>();
	public Map<Long, TextView> glods = new HashMap<Long, TextView>();

	public static int index = 0;
	public static Map<Long, String> apksizes = new HashMap<Long, String>();
	public Handler handler;
	public Map<Long, String> pkgnames = new HashMap<Long, String>();
	public Map<Integer, Long> indexs = new HashMap<Integer, Long>();
	public static List<RecommendApp> downingAppList = new ArrayList<RecommendApp>();
	/**
	 * Subclasses must add themselves in onCreate to be covered by exit; onDestroy removes every
	 * instance, whether or not it was added.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	public MultipleDownAsync async = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		array = new JSONArray();
		suoffline = SpeechUtilOffline.getInstance(BaseActivity.this);
		LogUtils.i("create");
	}

	/**
	 * 返回按钮响应
	 */
	public void back(View v) {
		suoffline.play(getResources().getString(R.string.back));
		finish();
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		// finish only asks the activity to close, so entries leave the list later through
		// onDestroy, not during this loop.
		for (Activity a : activities) {
			a.finish();
		}
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
