/*
 * Downloads one URL into a local file and can resume, using a byte count saved in the
 * "downloadInfos" preferences under the appid. startDownload reads that count and submits a
 * MyThread to the caller's executor. The worker requests only the remaining range, writes it at
 * the saved offset, and commits the new count after every chunk. pause flips the shared state, and
 * the loop checks it between chunks. Broadcasts with action "com.download.receiver" carry url,
 * appid and a flag: 0 when starting, 1 for progress, 2 on failure.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * 下载文件到本地，并通过 "com.download.receiver" 广播通知下载状态。
 */
public class MDownLoader {
	private Context context;
	private String url;
	private String localfile;
	private long appid;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	private ProgressBar bar;

	private static final int INIT = 1;// 初始化状态
	private static final int DOWNLOADING = 2;// 正在下载状态
	private static final int PAUSE = 3;// 暂停状态
	private static final int SUCCESS = 4;// 成功状态;
	/**
	 * Volatile because pause() writes it from the caller's thread while the worker loop reads it.
	 */
	private volatile int state = INIT;// 记录当前下载状态
	private long total;
	private long current;

	public MDownLoader(Context context, String url, String localfile,
			long appid, ProgressBar bar) {
		this.context = context;
		this.url = url;
		this.localfile = localfile;
		this.appid = appid;
		this.bar = bar;
		this.sp = context.getSharedPreferences("downloadInfos", Context.MODE_PRIVATE);
		ed = sp.edit();
	}

	public void startDownload(ExecutorService downloadPool) {

		// The key is the appid as a decimal string, e.g. appid 42 gives "42". It is 0 when no
		// bytes were saved before.
		long compeleteSize = sp.getLong(appid + "", 0);// 获取唯一标记获取长度
		MyThread mt = new MyThread(compeleteSize, url);
		downloadPool.execute(mt);
	}

	/**
	 * The executor runs this only as a Runnable. startPos is never assigned, so it stays 0 and all
	 * offsets come from compeleteSize.
	 */
	public class MyThread extends Thread {
		private long compeleteSize;
		private String url;
		private int threadId;
		private int startPos;
		private int endPos;

		public MyThread(long compeleteSize, String url) {
			this.compeleteSize = compeleteSize;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				URL downloadUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) downloadUrl
						.openConnection();
				// 只请求未保存的部分；返回的长度是剩余部分，加上已保存的即为总长
				connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-");
				// The content length covers only the requested range. For example, 1000 bytes
				// saved plus 4000 reported gives len 5000.
				long len = compeleteSize + connection.getContentLength();
				onstart();
				state = DOWNLOADING;
				LogUtils.i("start");
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						localfile, "rwd");
				// Seeking to the saved count appends after the bytes already on disk. "rwd" mode
				// writes the file content synchronously.
				randomAccessFile.seek(startPos + compeleteSize);// 设置文件起始指针
				InputStream is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;// 数据长度
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);// 写文件
					compeleteSize += length;
					// Committing after every chunk means a later startDownload resumes from the
					// last written chunk.
					ed.putLong(appid + "", compeleteSize).commit();
					ed.putBoolean(appid + "isdownloading", true).commit();
					LogUtils.i(compeleteSize + "//////" + len);
					current = compeleteSize;
					total = len;
					// success() is an overridable hook; its body is empty here.
					if (compeleteSize == len) {
						LogUtils.i("success");
						ed.putBoolean(appid + "isdownloading", false).commit();
						state = SUCCESS;
						success();
					}
					// A pause is noticed only after the current read returns and its bytes have
					// been saved.
					if (state == PAUSE) {
						ed.putBoolean(appid + "isdownloading", false).commit();
						state = PAUSE;
						break;
					}

				}
				randomAccessFile.close();
				is.close();
				connection.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				// 失败：不再是下载中，并广播失败
				ed.putBoolean(appid + "isdownloading", false).commit();
				// Failure sets PAUSE, so isDownload reports false, and the saved count still
				// allows a resume.
				state = PAUSE;
				Intent intent = new Intent();
				intent.setAction("com.download.receiver");
				Bundle b = new Bundle();
				b.putString("url", url);
				b.putLong("appid", appid);
				b.putInt("flag", 2);
				intent.putExtras(b);
				context.sendBroadcast(intent);
			}
		}
	}

	// 广播开始
	private void onstart() {
		Intent intent = new Intent();
		intent.setAction("com.download.receiver");
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putLong("appid", appid);
		b.putInt("flag", 0);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}

	public void success() {
	}

	// 广播加载
	public void loading(long current, long total) {
		Intent intent = new Intent();
		intent.setAction("com.download.receiver");
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putLong("appid", appid);
		b.putLong("total", total);
		b.putLong("current", current);
		b.putInt("flag", 1);
		intent.putExtras(b);
		context.sendBroadcast(intent);
	}

	/**
	 * This only sets the flag; the worker stops at its next chunk check.
	 */
	public void pause() {
		state = PAUSE;
		LogUtils.i("stop");
	}

	public boolean isDownload() {
		if (state == DOWNLOADING)
			return true;
		else
			return false;
	}
}
