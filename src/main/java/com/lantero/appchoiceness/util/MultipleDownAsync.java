/*
 * Download state is split between this task and BaseActivity's static downingAppList, listTask and
 * downstates. This task updates those collections as it starts, progresses, completes or is
 * cancelled. No views are stored; each update looks them up by appid in each registered activity's
 * pbs, btns, scales, process and glods maps. setAppName and setIconUri must be called before
 * execute, because onPreExecute builds the RecommendApp record from them.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.activity.RecomAppDetailActivity;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 一个应用的下载任务（每个appid一个，存于BaseActivity.listTask），断点续传（Range），
 * 进度显示到绑定的列表界面（pbs/btns/scales/process/glods）和详情界面。
 * execute从startPos重新下载；暂停后读循环结束，continu在新线程中从文件现有长度继续。
 */
public class MultipleDownAsync extends AsyncTask<String, Integer, Boolean> {

	private URL url;
	private String apkPath;
	private long startPos;
	private long appid;
	private BaseActivity context;
	/**
	 * Compared with Constant.ACTION_UPDATE on success to choose between updating the row with the
	 * same package name and adding a new row.
	 */
	private int action;
	private int gold;
	private String version;
	private String appName;
	private String iconUri;

	/** 需要显示进度的列表界面 */
	private Set<BaseActivity> contexts = new LinkedHashSet<BaseActivity>();
	private RecomAppDetailActivity detail;
	private boolean showDetail;
	private RecommendApp record;

	private volatile long curSize;
	private volatile long length;
	/**
	 * Set when a read loop starts and cleared only on success or cancel, so it stays true while
	 * paused or after an error.
	 */
	private volatile boolean downing;
	private volatile boolean paused;
	private volatile boolean stopped;
	/** 读循环是否在运行，continu据此决定是否另起线程 */
	private boolean running;

	public MultipleDownAsync(URL url, String apkPath, long startPos, long appid, BaseActivity context, int action,
			int gold, String version) {
		this.url = url;
		this.apkPath = apkPath;
		this.startPos = startPos;
		this.appid = appid;
		this.context = context;
		this.action = action;
		this.gold = gold;
		this.version = version;
		contexts.add(context);
	}

	@Override
	protected void onPreExecute() {
		running = true;
		// The record stays in downingAppList until success or cancel removes it. Its size comes
		// from BaseActivity.apksizes for this appid.
		record = new RecommendApp(appid, iconUri, appName, BaseActivity.apksizes.get(appid));
		record.setGold(gold);
		BaseActivity.downingAppList.add(record);
		// 重新下载，文件在完成前不算已下载
		context.getSharedPreferences("downapklog", Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(appid), false).commit();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return down(startPos);
	}

	/**
	 * 从start处下载到文件末尾；返回true完成，false出错，null暂停或取消
	 */
	private Boolean down(long start) {
		int n = 0;
		downing = true;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Range", "bytes=" + start + "-");
			// A server that ignores the range sends the whole file. Writing then restarts at 0,
			// and setLength(0) below truncates the partial file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			// length is the full file size: bytes already on disk plus what this response sends.
			// Resuming at 3,000,000 with 2,000,000 remaining gives 5,000,000.
			length = start + conn.getContentLength();
			curSize = start;
			InputStream is = conn.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(apkPath, "rw");
			raf.setLength(start);
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int last = -1;
			// n starts at 0, so the first check tests only the flags; a read of -1 at end of
			// stream ends the loop.
			while (goOn(n)) {
				n = is.read(buffer);
				if (n > 0) {
					raf.write(buffer, 0, n);
					curSize += n;
					int percent = TextUtil.formatInt(curSize, length);
					if (percent != last) {
						last = percent;
						publishProgress(percent);
					}
				}
			}
			raf.close();
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Clears running, so a later continu() starts a new thread instead of relying on this
			// loop.
			goOn(-1);
			return false;
		}
		if (curSize >= length) {
			return true;
		}
		return n == -1 ? Boolean.FALSE : null;
	}

	/**
	 * Shares the lock with continu(), so only one of them acts on a cleared pause. Either this
	 * loop sees paused=false and keeps reading, or it sets running=false and continu() starts a
	 * new thread.
	 */
	private synchronized boolean goOn(int n) {
		running = n != -1 && !paused && !stopped;
		return running;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Late updates after a pause or cancel are dropped, so they cannot switch the button back
		// to its pause text.
		if (paused || stopped) {
			return;
		}
		BaseActivity.downstates.put(appid, 3);
		String scale = TextUtil.formatIntScale(curSize, length, 0);
		String size = TextUtil.getDataSize(curSize) + File.separator + TextUtil.getDataSize(length);
		for (BaseActivity a : contexts) {
			ProgressBar pb = a.pbs.get(appid);
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(values[0]);
			}
			// showView casts to TextView whenever text is non-null, so text is passed only for
			// text views; the gold view is hidden with null.
			showView(a.scales.get(appid), scale, true);
			showView(a.process.get(appid), size, true);
			showView(a.btns.get(appid), a.getResources().getString(R.string.pause), true);
			showView(a.glods.get(appid), null, false);
		}
		if (isDetailShown()) {
			detail.ll_bottom_dl.setVisibility(View.GONE);
			detail.ll_bottom_dl_start.setVisibility(View.VISIBLE);
			detail.btn_start_or_stop.setBackgroundResource(R.drawable.download_stop);
			RecomAppDetailActivity.isDownload = true;
			RecomAppDetailActivity.progressBar1.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finish(result);
	}

	/**
	 * 读循环结束后在主线程处理：完成则记录并显示安装，出错则转为暂停
	 */
	private void finish(Boolean result) {
		// After cancel, even a completed result is ignored, so a replaced task never records the
		// download or shows install.
		if (result == null || stopped) {
			return;
		}
		if (!result) {
			// An error is presented as a pause, with downstates 2 and the continue text, so the
			// user can resume from the bytes on disk. If the task is already paused, the views are
			// left unchanged.
			if (!paused) {
				paused = true;
				BaseActivity.downstates.put(appid, 2);
				for (BaseActivity a : contexts) {
					showView(a.btns.get(appid), a.getResources().getString(R.string.continu), true);
				}
				if (isDetailShown()) {
					detail.ll_bottom_dl.setVisibility(View.GONE);
					detail.ll_bottom_dl_start.setVisibility(View.VISIBLE);
					detail.btn_start_or_stop.setBackgroundResource(R.drawable.download_start);
					RecomAppDetailActivity.isDownload = false;
				}
			}
			return;
		}
		downing = false;
		Context app = context.getApplicationContext();
		// Marks this appid as downloaded in the same downapklog file that onPreExecute reset to
		// false.
		app.getSharedPreferences("downapklog", Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(appid), true).commit();
		DownedAppRecord dar = new DownedAppRecord();
		dar.setAppid(appid);
		dar.setUserphone(UserInfoSp.getInstance(app).getUserPhone());
		dar.setVersion(version);
		dar.setPkgname(FileUtil.getPkgnameFromParseAPK(apkPath, app));
		DownedAppRecordDBDao dao = DownedAppRecordDBDao.getDBDaoInstance(app);
		if (action == Constant.ACTION_UPDATE) {
			dao.updateAccordingPackageName(dar);
		} else {
			dao.add(dar);
		}
		BaseActivity.downingAppList.remove(record);
		BaseActivity.listTask.remove(appid);
		BaseActivity.downstates.remove(appid);
		for (BaseActivity a : contexts) {
			showView(a.pbs.get(appid), null, false);
			showView(a.process.get(appid), null, false);
			showView(a.scales.get(appid), TextUtil.getDataSize(length), true);
			showView(a.btns.get(appid), a.getResources().getString(R.string.install), true);
		}
		if (isDetailShown()) {
			RecomAppDetailActivity.DOWNLOADED = true;
			detail.handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 显示或隐藏控件（可为null），显示的TextView同时设置文字
	 */
	private static void showView(View v, String text, boolean visible) {
		if (v == null) {
			return;
		}
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (text != null) {
			((TextView) v).setText(text);
		}
	}

	private boolean isDetailShown() {
		// Checking the static RecomAppDetailActivity.appid stops this task's progress from
		// reaching a detail screen that now shows another app.
		return detail != null && showDetail && RecomAppDetailActivity.appid == appid;
	}

	public void pause() {
		paused = true;
	}

	public void continu() {
		synchronized (this) {
			paused = false;
			// The read loop has not yet seen the pause, so clearing the flag is enough for it to
			// keep reading.
			if (running) {
				return;
			}
			running = true;
		}
		new Thread() {
			@Override
			public void run() {
				// Resumes from the file's length on disk rather than curSize; down() falls back to
				// 0 if the server ignores the range.
				final Boolean result = down(new File(apkPath).length());
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish(result);
					}
				});
			}
		}.start();
	}

	/**
	 * 放弃下载：停止读取，换一个未开始的同参数任务到listTask中
	 */
	public void cancel() {
		stopped = true;
		downing = false;
		BaseActivity.downingAppList.remove(record);
		// An AsyncTask can be executed only once, so a fresh copy takes this task's place in
		// listTask, with downstates 0. It gets the same arguments, name, icon and activities.
		MultipleDownAsync task = new MultipleDownAsync(url, apkPath, startPos, appid, context, action, gold, version);
		task.appName = appName;
		task.iconUri = iconUri;
		task.contexts.addAll(contexts);
		BaseActivity.listTask.put(appid, task);
		BaseActivity.downstates.put(appid, 0);
	}

	public void setContext(BaseActivity context) {
		this.context = context;
		contexts.add(context);
	}

	public void setManagerContext(BaseActivity context) {
		contexts.add(context);
	}

	public void setDetailContext(RecomAppDetailActivity detail) {
		this.detail = detail;
	}

	public void clearDetailContext() {
		detail = null;
	}

	public void changeActivityUI(boolean show) {
		showDetail = show;
	}

	public boolean isContains(BaseActivity context) {
		return contexts.contains(context);
	}

	public void addAppListContext(BaseActivity context) {
		contexts.add(context);
	}

	public void removeAppListContext(BaseActivity context) {
		contexts.remove(context);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public long getCurSize() {
		return curSize;
	}

	public long getLength() {
		return length;
	}

	public boolean isDowning() {
		return downing;
	}

	public boolean isPaused() {
		return paused;
	}
}
