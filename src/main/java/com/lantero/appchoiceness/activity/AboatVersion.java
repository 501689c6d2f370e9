/*
 * Shows the about-version screen: it fills in the installed version name, sends taps on its rows
 * to other screens or to a network-settings prompt, and can download an update APK through the
 * system DownloadManager. The download id is kept in the default SharedPreferences under DL_ID.
 * downloadfile checks that key before enqueuing, so only one tracked download exists at a time.
 * The completion broadcast is registered in onResume and unregistered in onPause, and it calls
 * queryDownloadStatus, which either installs through DownCAECP_Ok after a signature check or
 * clears the id through cancelDown. The static isDownload flag blocks the back key while a
 * download is under way.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.view.BigToast;
import com.umeng.analytics.MobclickAgent;
import com.miriria.appupdater.util.AppUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AboatVersion extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView iv_aboat_back;
	/**
	 * Last path segment of the download URL, set in downloadfile and read by DownCAECP_Ok to find
	 * the saved file; being static it outlives any single activity instance.
	 */
	private static String filename = "";
	private int total;
	private int i=1;
	private int know;
	private LinearLayout ll_aboat_version_weclome;
	private LinearLayout ll_aboat_version_service;
	private LinearLayout ll_aboat_version_new_function;
	private LinearLayout ll_aboat_version_versioninfo;
	private LinearLayout ll_aboat_version_hide;
	/**
	 * Preference key for the DownloadManager id; while it is present downloadfile will not enqueue
	 * again, and cancelDown or DownCAECP_Ok remove it by clearing the whole preference file.
	 */
	private static final String DL_ID = "downloadId";
	private SharedPreferences downsp;
	private DownloadManager downloadManager;
	/**
	 * Progress dialog created by showOutDialog; downloadfile dismisses it on a queueing error or
	 * when a download is already tracked.
	 */
	public AlertDialog dialog;
	private TextView tv_aboat_version;
	private TextView tv_aboat_version2;
	/**
	 * Connectivity snapshot taken in onCreate and refreshed on each onResume; onClick reads this
	 * cached value, so it reflects the state at the last resume.
	 */
	private boolean network;
	private ImageButton ib_rl_bt_check;
	private UserInfoSp up;
	/**
	 * Set true when an update is found and back to false on completion, failure, cancel or a
	 * missing row; onKeyDown swallows BACK while it is true. Static, so it is shared by all
	 * instances.
	 */
	private static boolean isDownload = false;
	// 下载服务
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The id extra is only logged; queryDownloadStatus looks up the id stored in
			// preferences instead, so any completion broadcast triggers the same check.
			long myDwonloadID = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			Log.i("wh", myDwonloadID + "");
			queryDownloadStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboatversion);
		activities.add(this);
		suoffline.play(getResources().getString(R.string.softabout));
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downsp = PreferenceManager.getDefaultSharedPreferences(AboatVersion.this);
		up=UserInfoSp.getInstance(this);
		String version;
		// If the package lookup throws, the label falls back to 0.1.
		try {
			version = getVersionName();
		} catch (Exception e) {
			version = "0.1";
			e.printStackTrace();
		}
		iv_aboat_back = (ImageView) findViewById(R.id.iv_aboat_back);
		tv_aboat_version2 = (TextView) findViewById(R.id.tv_aboat_version2);
		tv_aboat_version = (TextView) findViewById(R.id.tv_aboat_version);
		ll_aboat_version_weclome = (LinearLayout) findViewById(R.id.ll_aboat_version_weclome);
		ll_aboat_version_service = (LinearLayout) findViewById(R.id.ll_aboat_version_service);
		ll_aboat_version_new_function = (LinearLayout) findViewById(R.id.ll_aboat_version_new_function);
		ll_aboat_version_versioninfo = (LinearLayout) findViewById(R.id.ll_aboat_version_versioninfo);
		ll_aboat_version_hide = (LinearLayout) findViewById(R.id.ll_aboat_version_hide);
		ib_rl_bt_check = (ImageButton) findViewById(R.id.ib_rl_bt_check);
		Log.i("version", "*******: " + version);
		tv_aboat_version.setText("版本号 V" + version);
		// know keeps its default 0 here, so total is 0 and the button starts with the check
		// selector; an odd value would pick the know selector.
		total = know % 2;
		if (total != 0) {
			ib_rl_bt_check
					.setBackgroundResource(R.drawable.know_version_selector);
		} else {
			ib_rl_bt_check
					.setBackgroundResource(R.drawable.check_version_selector);
		}
		ib_rl_bt_check.setOnClickListener(this);
		iv_aboat_back.setOnClickListener(this);
		ll_aboat_version_weclome.setOnClickListener(this);
		ll_aboat_version_service.setOnClickListener(this);
		ll_aboat_version_new_function.setOnClickListener(this);
		ll_aboat_version_versioninfo.setOnClickListener(this);
		ll_aboat_version_hide.setOnClickListener(this);
		network = NetworkDetector.detect(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two calls must
		// stay balanced.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		network = NetworkDetector.detect(this);
		// A download that finishes while the screen is paused is not seen here; it is noticed only
		// when a later broadcast or a downloadfile call runs queryDownloadStatus.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// False when there is no active network; true while a connection is still being set up.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 获取软件版本名称
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_aboat_back:
			finish();
			break;
		case R.id.ib_rl_bt_check:
			// The update check is delegated to AppUtil.startUpdateCheckService; the meaning of its
			// arguments is defined there.
			AppUtil.startUpdateCheckService(70, this, true);
			break;
		case R.id.ll_aboat_version_new_function:
			Intent newfunction = new Intent(AboatVersion.this,
					NewFunctionActivity.class);
			startActivity(newfunction);
			break;
		case R.id.ll_aboat_version_service:
			// Uses the cached network flag, not a fresh isNetworkConnected call; the same pattern
			// repeats for the privacy and version-info rows.
			if (network==true) {
				Intent service = new Intent(AboatVersion.this,
						IntroduceActivity.class);
				startActivity(service);
			}else{
				showDialog();
			}
			break;
		case R.id.ll_aboat_version_hide:
			if (network==true) {
				Intent privacy = new Intent(AboatVersion.this,
						PrivacyPolicy.class);
				startActivity(privacy);
			}else{
				showDialog();
			}
			break;
		case R.id.ll_aboat_version_versioninfo:
			if (network==true) {
				Intent versioninfo = new Intent(AboatVersion.this,
						VersionInfoActivity.class);
				startActivity(versioninfo);
			}else{
				showDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 网络状态弹出框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AboatVersion.this);
		builder.setTitle("提示");
		builder.setMessage("未检查到网络，是否去设置网络");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Confirming opens QuickSetActivity; the negative button's empty listener just
				// lets the dialog close.
				startActivity(new Intent(AboatVersion.this,
						QuickSetActivity.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}

	// 检查当前Apk版本信息
	public class CheckVersionTask extends AsyncTask<String, Void, Void> {
		private Context context;
		private String versioncode;
		private TextView tv_up;
		private TextView tv_down;
		private ImageButton ib;
		protected static final String TAG = "DialingTask--";

		public CheckVersionTask(Context context, String versioncode,
				TextView tv_up, TextView tv_down, ImageButton ib) {
			// The version is stored with a v prefix, because it is sent that way as the query
			// parameter and shown that way; for example, 1.2 becomes v1.2.
			this.context = context;
			this.versioncode = "v" + versioncode;
			this.tv_up = tv_up;
			this.tv_down = tv_down;
			this.ib = ib;
		}

		@Override
		protected Void doInBackground(String... param) {
			// doInBackground only queues a Volley request and returns at once; Volley delivers the
			// response on the main thread, so VersionJSONString can touch the views.
			RequestQueue queue = Volley.newRequestQueue(context);
			String url = "http://app.example/laorenjia.php?ctl=app&act=appversion&version="
					+ versioncode;

			RequestQueue queue1 = Volley.newRequestQueue(context);
			StringRequest strRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i(TAG, response);
							VersionJSONString(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							BigToast.showToast(context, "检测失败，请检查网络");
						}
					});
			queue1.add(strRequest);
			return null;
		}

		/**
		 * Status 0 means nothing newer is available, and the labels are updated. Status 1 carries
		 * a version object whose filepath starts the download; isDownload is set and the dialog
		 * shown before downloadfile. Any other status shows a failure toast. Malformed JSON or a
		 * missing key is caught and only printed.
		 */
		private void VersionJSONString(String JSONString) {
			try {
				JSONObject person = new JSONObject(JSONString);
				if (person.getInt("status") == 0) {
					tv_up.setVisibility(View.VISIBLE);
					tv_up.setText("版本号V" + versioncode);
					tv_down.setText("已经是最新版本");
					ib.setBackgroundResource(R.drawable.know_version_selector);
					i++;
				} else if (person.getInt("status") == 1) {
					JSONObject userPerson = person.getJSONObject("version");
					tv_down.setText("最新版本" + userPerson.getString("version"));
					// trim strips surrounding whitespace so Uri.parse gets a clean URL.
					String urldownload = userPerson.getString("filepath").trim();
					ib.setBackgroundResource(R.drawable.know_version_selector);
					Log.i("wh", "下载路径" + urldownload);
					isDownload = true;
					showOutDialog();
					downloadfile(urldownload);
					i++;
				} else {
					Log.i("wh", "失败" + person.getInt("status"));
					BigToast.showToast(AboatVersion.this,"获取信息失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 下载APK
	private void downloadfile(String downfilepath) {
		// A stored id means a download is already tracked, so no second one is queued; the dialog
		// is closed and the existing download's status is checked.
		if (!downsp.contains(DL_ID)) {
			// 配置下载的数据
			filename = downfilepath.substring(downfilepath.lastIndexOf("/") + 1);
			// DownCAECP_Ok later looks for the file under this same path.
			File saveSD = new File("/sdcard/oldman/download/");
			if (!saveSD.exists() || !saveSD.isDirectory()) {
				saveSD.mkdirs();
			}
			Log.i("wh", downfilepath);
			try {
				Uri resource = Uri.parse(downfilepath);
				DownloadManager.Request request = new DownloadManager.Request(
						resource);
				// Mobile and Wi-Fi are both allowed, but not while roaming.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				// 设置文件类型
				request.setMimeType("application/cn.trinea.download.file");
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				// 保存到外部存储的 /oldman/download/ 目录
				request.setDestinationInExternalPublicDir("/oldman/download/",
						filename);
				// 将下载请求加入下载队列
				request.setTitle("老人佳");
				// The returned id is the one every later query and remove uses, and it is the
				// value stored under DL_ID.
				long id = downloadManager.enqueue(request);
				// 保存id
				downsp.edit().putLong(DL_ID, id).commit();

			} catch (Exception e) {
				// Any failure while building or queueing the request, such as a URI whose scheme
				// DownloadManager.Request rejects, closes the dialog and shows a toast; DL_ID
				// stays unset.
				e.printStackTrace();
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				BigToast.showToast(this,"下载失败");
			}
		} else {
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			queryDownloadStatus();
		}
	}

	// 下载查询
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// With no stored id the filter uses 0, which finds no row and falls to the else branch.
		query.setFilterById(downsp.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		// An unknown or removed id gives no row: the stale id is dropped as in cancelDown, so the
		// back key and the next update download are free again.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// PAUSED and PENDING fall through to RUNNING without a break, so all three only log
			// and leave the download tracked.
			case DownloadManager.STATUS_PAUSED:
				Log.i("wh", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.i("wh", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.i("wh", "STATUS_RUNNING"); // 正在下载
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.i("wh", "下载完成"); // 下载完成
					// Success hands off to DownCAECP_Ok, which checks the file and its signer
					// before installing.
					DownCAECP_Ok();
				break;
			case DownloadManager.STATUS_FAILED:
				Log.i("wh", "STATUS_FAILED");
				isDownload = false;
				cancelDown();
				break;
			}
		} else {
			cancelDown();
		}
		c.close();
	}

	// 取消下载
	private void cancelDown() {
		isDownload = false;
		// remove drops the DownloadManager entry together with any partial file; clear then wipes
		// every key in the default preferences, not only DL_ID.
		downloadManager.remove(downsp.getLong(DL_ID, 0));
		downsp.edit().clear().commit();
	}

	// APK下载安装
	public void DownCAECP_Ok() {
		isDownload = false;
		File file = new File("/sdcard/oldman/download/" + filename);
		// If the file is missing or empty, nothing happens and DL_ID stays stored, so the next
		// downloadfile call queries again instead of enqueuing.
		if (file != null && file.length() > 0 && file.exists()
				&& file.isFile()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the package installer start in its own task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(
					Uri.parse("file:///sdcard/oldman/download/" + filename),
					"application/vnd.android.package-archive");
			boolean sameSigner = hasSameSigner(file.getAbsolutePath());
			// The installer is opened only when the package name and signatures match the running
			// app; otherwise the DownloadManager entry is removed and the file deleted. Removing the
			// entry deletes its file too, so a matching download keeps its entry for the installer.
			if (sameSigner) {
				startActivity(i);
			} else {
				downloadManager.remove(downsp.getLong(DL_ID, 0));
				file.delete();
				BigToast.showToast(this, "下载失败");
			}
			downsp.edit().clear().commit();
		}
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean hasSameSigner(String archivePath) {
		// Returns true only if the archive parses, has at least one signature, declares this app's
		// package name, and its signature array equals the installed one element by element and in
		// order; any exception counts as a mismatch.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 拦截物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a download is tracked as running, BACK is consumed so the screen stays open.
			if (isDownload) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 弹出下载框
	private void showOutDialog() {
		// The content view is set on the window after show, replacing the default AlertDialog
		// layout with dialog_hint_download.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// Outside touches are ignored, so closing the dialog is left to the later button.
		dialog.setCanceledOnTouchOutside(false);
		window.setContentView(R.layout.dialog_hint_download);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		tv_content.setText("正在下载...");
		// 隐藏更新按钮
		TextView tv_update = (TextView) window.findViewById(R.id.tv_update);
		// The update button is hidden, so only the later button is shown, and it cancels the
		// download.
		tv_update.setVisibility(View.GONE);
		TextView tv_no = (TextView) window.findViewById(R.id.tv_later);
		tv_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Cancelling also removes the queued download and clears the stored id through
				// cancelDown, so the back key works again and a new download can start.
				dialog.dismiss();
				isDownload = false;
				cancelDown();
			}
		});
	}
}
