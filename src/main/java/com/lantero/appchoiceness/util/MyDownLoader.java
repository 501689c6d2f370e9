/*
 * Downloads one app's file with xUtils and tracks its progress in three places: the `state` field,
 * the shared "DownloadInfo" preferences keyed by the appid as text, and the static
 * `MyApplication.stateMap`. The start, progress and failure callbacks also broadcast an intent
 * with action "com.download.receiver" that carries url, appid and a flag naming the phase. Call
 * `startDownload` first. `pause` only acts once a handler exists, and the three `is…` queries read
 * `state` alone.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.MyApplication;

import java.io.File;

public class MyDownLoader {

	/**
	 * The digits written to preferences ("2", "3", "4") are these same codes as text, so readers
	 * of "DownloadInfo" can compare a stored value with these constants.
	 */
	public static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;
	public static final int SUCCESS = 4;
	/**
	 * Stays null until `startDownload` runs. `pause` checks this before it does anything.
	 */
	private HttpHandler handler = null;
	private int state = INIT;
	private String url;
	private Context context;
	private String path;
	private long appid;
	private SharedPreferences sp;
	private Editor ed;
	private MyApplication app;

	public MyDownLoader(Context context, String url, String path, long appid) {
		this.context = context;
		this.url = url;
		this.path = path;
		this.appid = appid;
		// Every downloader shares this preferences file with one entry per appid, so a later
		// instance for the same appid overwrites the earlier value.
		sp = context.getSharedPreferences("DownloadInfo", Context.MODE_PRIVATE);
		ed = sp.edit();
		app = (MyApplication) context.getApplicationContext();
	}

	public void startDownload() {
		HttpUtils https = new HttpUtils();

		https.configRequestThreadPoolSize(20);

		// The first true asks xUtils to resume onto a partial file already at `path` instead of
		// starting over.
		handler = https.download(url, path, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						LogUtils.w("err " + msg);
						// 416: the whole file is already on disk (a resume onto a complete file),
						// so the download ends as one that reached its end.
						if (416 == arg0.getExceptionCode()) {
							// Passing the file length as both total and current sends a
							// full-progress broadcast (flag 1) and sets DOWNLOADING. `onSuccess`
							// then moves the state to SUCCESS, and it receives null here.
							onLoading(new File(path).length(), new File(path).length(), false);
							onSuccess(null);
							return;
						}
						// Any failure other than 416 is recorded as a pause, in memory, in
						// preferences and in `stateMap`, before receivers are told.
						state = PAUSE;
						ed.putString(appid + "", "3").commit();
						MyApplication.stateMap.put(appid, PAUSE);
						Intent intent = new Intent();
						intent.setAction("com.download.receiver");
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putLong("appid", appid);
						// Receivers tell phases apart by flag: 0 from `onStart`, 1 with total and
						// current from `onLoading`, 2 here. Success sends no broadcast.
						bundle.putInt("flag", 2);
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						state = DOWNLOADING;
						app.setAppidState(appid + 2);
						// This runs on every progress tick, so the preference commit and the
						// broadcast repeat for each update, not only the first.
						ed.putString(appid + "", "2").commit();
						MyApplication.stateMap.put(appid, DOWNLOADING);
						LogUtils.w(TextUtil.formatIntScale(current, total, 0));
						LogUtils.w("pre " + current + "/" + total);
						LogUtils.w("formatcurr "
								+ TextUtil.formatInt(current, total));
						Intent intent = new Intent();
						intent.setAction("com.download.receiver");
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putLong("appid", appid);
						bundle.putLong("total", total);
						bundle.putLong("current", current);
						bundle.putInt("flag", 1);
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
					}

					@Override
					public void onStart() {
						LogUtils.w("download start");

						Intent intent = new Intent();
						intent.setAction("com.download.receiver");
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putLong("appid", appid);
						bundle.putInt("flag", 0);
						intent.putExtras(bundle);
						context.sendBroadcast(intent);
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						LogUtils.w("success");
						// Success only updates state and storage, so receivers of
						// "com.download.receiver" get no intent for it.
						state = SUCCESS;
						ed.putString(appid + "", "4").commit();
						app.setAppidState(appid + 4);
						MyApplication.stateMap.put(appid, SUCCESS);
					}

				});

	}

	public void pause() {
		if (handler != null) {
			handler.cancel();
			// `PAUSE` is recorded right after `cancel`, without waiting for any callback.
			state = PAUSE;
			app.setAppidState(appid + 3);
			MyApplication.stateMap.put(appid, PAUSE);
			ed.putString(appid + "", "3").commit();
		}
		// This is logged even when no download was started and nothing changed.
		LogUtils.w("download cancel");
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public boolean isDownloadSuccess() {
		return state == SUCCESS;
	}

	public boolean isDownloadPause() {
		return state == PAUSE;
	}

}
