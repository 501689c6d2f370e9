/*
 * Lists the user's previously downloaded apps whose installed version differs from the server's,
 * and runs their update downloads. onCreate builds the views, then doPost sends the stored phone
 * and password to the history URL. A successful reply is parsed into RecommendApp objects, which
 * setAdapter matches against local download records and installed packages to build the rows. Row
 * buttons send start or pause intents to the download service. DownloadReceiver, registered only
 * once the rows exist, finds each row's widgets by appid-based tags, updates its progress, and
 * starts the install when the download completes.
 */
package com.lantero.appchoiceness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.UpdateAdapter;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.MultipleDownAsync;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyUpdateActivity -->软件更新界面
 *
 */
public class MyUpdateActivity extends BaseActivity {
	//显示标题
	private TextView tv_title;
	private TextView tv_count;
	private TextView tv_right;

	//显示次标题
	private TextView tv_second_title;
	private ListView lv;
	//待更新应用列表
	private ListView lv_uninstall;
	//待更新应用记录
	private ArrayList<DownedAppRecord> list;
	//查询应用程序的url
	private String url;
	//用户名
	private String username;
	//密码
	private String password;
	//用户信息的sp
	private UserInfoSp sp;
	//广播接受器
	private DownloadReceiver receiver;
	//服务器返回的应用集合
	private ArrayList<RecommendApp> mList;
	//显示待更新应用数量
	private String num;
	//软件更新列表适配器
	private UpdateAdapter adapter;
	/**
	 * Every parsed server app, keyed by appsoft_id; install and the PACKAGE_REPLACED branch read
	 * the new version from here, so an appid missing from it has no version to record.
	 */
	private Map<Long, RecommendApp> recommendMap = new HashMap<Long, RecommendApp>();
	/**
	 * Download URL per appid, filled only for apps that became rows; startDownload reads the URL
	 * for a tapped row from here.
	 */
	private Map<Long, String> urlMap = new HashMap<Long, String>();
	/**
	 * Local record per listed appid; the receiver uses its package name to show the installed size
	 * again after a download finishes or fails.
	 */
	private Map<Long, DownedAppRecord> darMap = new HashMap<Long, DownedAppRecord>();
	private DownedAppRecordDBDao dao;
	public MultipleDownAsync async;
	boolean b = true;
	private String urlstr;

	/**
	 * Each download is saved as SD_PATH + appid + ".apk", so appid 42 goes to "<external
	 * storage>/42.apk".
	 */
	private static final String SD_PATH = Environment.getExternalStorageDirectory()+"/";

	/**
	 * Tag suffixes appended to an appid to find a row's widgets, e.g. appid 42 with BTNDOWN gives
	 * "42btnDown"; the receiver only finds a widget when its view carries exactly this tag.
	 */
	public static final String PRO = "pro";
	public static final String TVPRE = "tvPre";
	public static final String TVSIZE = "tvSize";
	public static final String BTNDOWN = "btnDown";

	private SharedPreferences spf;
	private SharedPreferences.Editor ed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	View v = View.inflate(this, R.layout.update_or_uninstall, null);
		activities.add(this);
    	setContentView(v);
    	initView();
    }
    
    private void initView() {
		spf = getSharedPreferences("DownloadInfo", Context.MODE_PRIVATE);
		ed = spf.edit();
		tv_second_title = (TextView) findViewById(R.id.tv_update_or_uninstall_title);
		tv_count = (TextView) findViewById(R.id.tv_update_or_uninstall_count);
		tv_title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_setting);

		tv_title.setText(getResources().getString(R.string.softupdate));
		suoffline.play(getResources().getString(R.string.softupdate));
		tv_right.setVisibility(View.INVISIBLE);
		tv_second_title.setText(getResources().getString(R.string.app_updata));
		
		lv_uninstall = (ListView) findViewById(R.id.lv_update_or_uninstall);
		sp = UserInfoSp.getInstance(this);
		username = sp.getUserPhone();
		password = sp.getUserPassword();
		url = Constant.URI_HISTORICAL;
		mList = new ArrayList<RecommendApp>();
		list = new ArrayList<DownedAppRecord>();
		// position indexes list, the same list handed to the adapter, so a row maps straight to
		// its DownedAppRecord; the detail screen gets flag=true and the app id.
		lv_uninstall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.i("pos " + position);
				DownedAppRecord d = list.get(position);
				Intent intent = new Intent(MyUpdateActivity.this, RecomAppDetailActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("id", d.getAppid());
				startActivity(intent);
			}
		});
    	// The request is asynchronous, so the list stays empty and no receiver is registered until
    	// a reply arrives.
    	doPost();
	}

	/**
	 * POSTs the credentials with firstdown=1 and a 10 000 ms timeout; a failure is only logged, so
	 * the screen keeps an empty list and no receiver.
	 */
	private void doPost() {
		HttpUtils http = new HttpUtils(10*1000);
		RequestParams par = new RequestParams();
		par.addBodyParameter("user_name", username);
		par.addBodyParameter("user_pwd", password);
		par.addBodyParameter("firstdown", "1");
		http.send(HttpRequest.HttpMethod.POST, url, par, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String result) {
				LogUtils.i("query err " + result);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				LogUtils.i("result " + result.result);
				// Only this exact body means "no records"; any other body is parsed as an array,
				// and one that is not an array throws JSONException, which is printed and leaves
				// the list unbuilt.
				if (result.result.equals("{\"status\":-1}")) {
					LogUtils.i("没有记录");
				} else {
					try {
						parseJsonToList(result.result);
						// Runs only when parsing finished without an exception.
						setAdapter();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * Every element must carry all nine keys, or getLong/getString throws and stops the loop; apps
	 * added before that stay in mList and recommendMap, but setAdapter is never reached. The key
	 * "com" holds the package name.
	 */
	private void parseJsonToList(String result) throws JSONException {
		Log.w("parseJsonToList", result);
		JSONArray array = new JSONArray(result);
		Log.w("parseJsonToList", "parseJsonToList->array.length():" + array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject temp = (JSONObject) array.get(i);
			Log.w("parseJsonToList", temp.toString());
			RecommendApp ra = new RecommendApp();
			ra.setId(temp.getLong("appsoft_id"));
			ra.setIconUri(temp.getString("iconUri"));
			ra.setCate_id(temp.getInt("cate_id"));
			ra.setAppName(temp.getString("appName"));
			ra.setVersion(temp.getString("version"));
			ra.setBrief(temp.getString("brief"));
			ra.setAppSize(temp.getString("appSize"));
			ra.setDownUri(temp.getString("downUri"));
			ra.setPackageName(temp.getString("com"));
			mList.add(ra);
			recommendMap.put(temp.getLong("appsoft_id"), ra);
		}
	}
    
    /**
     * An app becomes a row only if a local record exists, its package is installed, and the
     * record's version string differs from the server's. Any difference counts, not just a higher
     * one: record "1.0" against server "1.2" gives a row, equal strings do not.
     */
    private void setAdapter() {
		dao = DownedAppRecordDBDao.getDBDaoInstance(this);
		for (RecommendApp re : mList) {
			DownedAppRecord down = dao.queryRecordByUserPhoneAndAppId(username, re.getId());
			if (down != null && ApplicationUtil.checkAppIsInstalledByPkgname(MyUpdateActivity.this, re.getPackageName())
					&& !down.getVersion().equals(re.getVersion())) {
				list.add(down);
				urlMap.put(down.getAppid(), re.getDownUri());
				darMap.put(down.getAppid(), down);
				continue;
			}
			// Reached for every app that fails any of the three checks, not only uninstalled ones.
			LogUtils.i("update： 应用未安装");
		}
		// The count is shown in parentheses, e.g. three rows give "(3)".
		num = list.size()+"";
		tv_count.setText("("+num+")");

		adapter = new UpdateAdapter(this, username);
		adapter.setList(list, urlMap);
		lv_uninstall.setAdapter(adapter);
		// 用户已离开界面时不再注册（onDestroy 已经过去）
		if (isDestroyed()) {
			return;
		}
		// The receiver exists only after a successful reply, which is why onDestroy checks it for
		// null.
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter("com.download.receiver");
		registerReceiver(receiver, filter);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * The button label is the only download state: "更新" starts, "等待" ignores taps, "暂停" pauses,
     * and "安装" installs. The appid comes from the tag on the button's parent LinearLayout, which
     * must be a Long.
     */
    public void startDownload(View v) {
    	long appid = (Long) ((LinearLayout)v.getParent()).getTag();
		String urlstr = urlMap.get(appid);
    	if (((Button)v).getText().equals("更新")) {
    		download(v, appid, urlstr);
    	}else if (((Button)v).getText().equals("等待")){
    		// 等待中，不做处理
		} else if (((Button)v).getText().equals("暂停")){
			pauseDownload(v, appid, urlstr);
		} else if (((Button)v).getText().equals("安装")){
			install(appid);
		}
    }
    
    /**
     * Sends flag 1 with the URL and target file to the download service. The label "等待" lasts
     * until the receiver's flag 0 broadcast switches it to "暂停".
     */
    private void download(View v, long appid, String urlstr) { 
    	String localfile = SD_PATH+appid+".apk";
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.download.service");
		Bundle b = new Bundle();
		b.putInt("flag", 1);
		b.putLong("appid", appid);
		b.putString("url", urlstr);
		b.putString("localfile", localfile);
		intent.putExtras(b);
		startService(intent);
		((Button)v).setText("等待");
    }

    /**
     * Sends flag 0 with no local file, and resets the label to "更新" so the next tap starts the
     * download again with flag 1.
     */
    private void pauseDownload(View v, long appid, String urlstr) {
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.download.service");
		Bundle b = new Bundle();
		b.putInt("flag", 0);
		b.putString("url", urlstr);
		b.putLong("appid", appid);
		intent.putExtras(b);
		startService(intent);
		((Button)v).setText("更新");
	}

	public void pauseWait(View v) {
	}
    
    /**
     * Writes the server version into the download record right after calling installAPK, using the
     * appid to find the version in recommendMap.
     */
    private void install(long appid) {
		ApplicationUtil.installAPK(this, appid);
		RecommendApp recommend = recommendMap.get(appid);
		DownedAppRecordDBDao.getDBDaoInstance(this).updateRecordVersionInfo(recommend.getVersion(), appid, sp.getUserPhone());
    }
    
    @Override
	protected void onDestroy() {
		// 请求失败时接收器未注册
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

    /**
     * Broadcast flags mean 0 = download started, 1 = progress, and 2 = failed. These differ from
     * the start and pause flags sent to the service.
     */
    class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			LogUtils.w("flag " + b.getInt("flag"));
			LogUtils.i("intent.getAction() " + intent.getAction());
        	// For a replaced package, looks up its appid by package name and records the server
        	// version, as install does.
        	if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")){
    			String packageName = intent.getData().getSchemeSpecificPart();
    			long appid = DownedAppRecordDBDao.getDBDaoInstance(MyUpdateActivity.this).queryIdByPackagename(packageName, sp.getUserPhone());
    			RecommendApp recommend = recommendMap.get(appid);
    			DownedAppRecordDBDao.getDBDaoInstance(MyUpdateActivity.this).updateRecordVersionInfo(recommend.getVersion(), appid, sp.getUserPhone());
    			LogUtils.i("install");
    		}
			// A row scrolled off screen or recycled has no views to update.
			if (lv_uninstall.findViewWithTag(b.getLong("appid", -1)+BTNDOWN) == null) {
				return;
			}
			switch (b.getInt("flag")) {
			case 0:
				// Started: shows the bar and percentage and relabels the button "暂停" so a tap
				// pauses.
				long appid  = b.getLong("appid", -1);
				LogUtils.i("appid="+appid);
				ProgressBar bar = (ProgressBar) lv_uninstall.findViewWithTag(appid+PRO).findViewById(R.id.progressBar_update_item);
				bar.setVisibility(View.VISIBLE);
				TextView tvPercentage = (TextView) lv_uninstall.findViewWithTag(appid+TVPRE).findViewById(R.id.tv_update_item_percentage);
				tvPercentage.setVisibility(View.VISIBLE);
				((Button) lv_uninstall.findViewWithTag(appid+BTNDOWN).findViewById(R.id.btn_update_item_download)).setText("暂停");
				break;
			case 1:
				appid = b.getLong("appid", -1);
				// Both values default to -1 when absent; the percentage text and bar position are
				// both computed from current against total.
				long total = b.getLong("total", -1);
				long current = b.getLong("current", -1);
				LogUtils.w("length " + TextUtil.formatInt(current, total));
				((Button) lv_uninstall.findViewWithTag(appid+BTNDOWN)).setText("暂停");
				tvPercentage = (TextView) lv_uninstall.findViewWithTag(appid+TVPRE).findViewById(R.id.tv_update_item_percentage);
				tvPercentage.setVisibility(View.VISIBLE);
				tvPercentage.setText(TextUtil.formatIntScale(current, total, 0));
				TextView tvSize = (TextView) lv_uninstall.findViewWithTag(appid+TVSIZE).findViewById(R.id.tv_update_item_size);
				tvSize.setText(TextUtil.getDataSizeMB(current)+"/"+TextUtil.getDataSizeMB(total));
				bar = (ProgressBar) lv_uninstall.findViewWithTag(appid+PRO).findViewById(R.id.progressBar_update_item);
				bar.setVisibility(View.VISIBLE);
				bar.setProgress(TextUtil.formatInt(current, total));
				// Completion is detected only when the computed progress equals the bar's max;
				// then the bar and percentage hide, and the size shows the installed package size.
				if (bar.getProgress() == bar.getMax()) {
					bar.setVisibility(View.GONE);
					tvSize.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(MyUpdateActivity.this, darMap.get(appid).getPkgname())));
					tvPercentage.setVisibility(View.GONE);
					((Button) lv_uninstall.findViewWithTag(appid+BTNDOWN).findViewById(R.id.btn_update_item_download)).setText("安装");
					// Starts the install automatically, and the "安装" label lets the user tap to
					// run it again.
					install(appid);
				}
				break;
			case 2:
				// The download failed: the row offers the update again.
				appid  = b.getLong("appid", -1);
				((Button) lv_uninstall.findViewWithTag(appid+BTNDOWN).findViewById(R.id.btn_update_item_download)).setText("更新");
				tvPercentage = (TextView) lv_uninstall.findViewWithTag(appid+TVPRE).findViewById(R.id.tv_update_item_percentage);
				tvPercentage.setVisibility(View.GONE);
				bar = (ProgressBar) lv_uninstall.findViewWithTag(appid+PRO).findViewById(R.id.progressBar_update_item);
				bar.setVisibility(View.GONE);
				tvSize = (TextView) lv_uninstall.findViewWithTag(appid+TVSIZE).findViewById(R.id.tv_update_item_size);
				tvSize.setText(TextUtil.getDataSize(ApplicationUtil.getPackageSizeByPackageName(MyUpdateActivity.this, darMap.get(appid).getPkgname())));
				break;
			}
		}
	}
}
