/*
 * Builds the list of apps that can be updated. It posts the stored phone and password to the
 * history endpoint, turns the JSON array reply into RecommendApp objects in mList, and then hands
 * off to the Handler through message 0. The handler matches each server app against this user's
 * local download record and keeps only those that are installed and whose recorded version
 * differs. For each kept app it remembers the download URI and prepares a MultipleDownAsync in
 * listTask, keyed by app id. The kept records feed MyUpdateAdapter and the count, and tapping a
 * row opens the detail screen for that app id. The handler must be assigned before doPost runs,
 * because the reply path ends in handler.sendEmptyMessage.
 */
package com.lantero.appchoiceness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.MyUpdateAdapter;
import com.lantero.appchoiceness.bean.DownedAppRecord;
import com.lantero.appchoiceness.bean.RecommendApp;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.dao.DownedAppRecordDBDao;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.MultipleDownAsync;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用更新类
 */
public class UpdateActivity extends BaseActivity {
	private TextView tv_second_title;// 应用更新
	private TextView tv_count;// 可更新应用数目
	private TextView tv_right;
	private TextView tv_title;


	private String url;
	private UserInfoSp sp;
	private String username;
	private String password;
	private ListView lv_uninstall;// 可更新应用listview
	private MyUpdateAdapter adapter;
	// 后台查询出来的集合
	private ArrayList<RecommendApp> mList;
	private ArrayList<DownedAppRecord> list;
	private DownedAppRecord down;
	private String num;
	private DownedAppRecordDBDao dao;
	private BaseActivity context;

	/**
	 * Maps app id to the server's download URI; it is handed to the adapter together with list.
	 */
	private Map<Long, String> urlMap;
	private File tempapk;
	private String apkpath;
	public MultipleDownAsync async;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, R.layout.update_or_uninstall, null);
		activities.add(this);
		setContentView(v);
		initView();
	}

	private void initView() {
		tv_second_title = (TextView) findViewById(R.id.tv_update_or_uninstall_title);
		tv_count =  (TextView) findViewById(R.id.tv_update_or_uninstall_count);
		tv_title =  (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.tv_setting);
		tv_title.setText(getResources().getString(R.string.softupdate));
		suoffline.play(getResources().getString(R.string.softupdate));
		tv_right.setVisibility(View.INVISIBLE);
		tv_second_title.setText(getResources().getString(R.string.app_updata));
		lv_uninstall = (ListView)findViewById(R.id.lv_update_or_uninstall);


		// 读取用户名和密码(随请求正文发送),历史记录查询地址
		sp = UserInfoSp.getInstance(this);
		username = sp.getUserPhone();
		password = sp.getUserPassword();
		url = Constant.URI_HISTORICAL;

		mList = new ArrayList<RecommendApp>();
		list = new ArrayList<DownedAppRecord>();

		urlMap = new HashMap<Long, String>();
		// 条目的点击事件
		lv_uninstall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.i("pos " + position);
				// Positions line up with list because the adapter is given exactly this list.
				DownedAppRecord d = list.get(position);

				Intent intent = new Intent(UpdateActivity.this, RecomAppDetailActivity.class);
				// The detail screen receives flag true and the record's app id, and looks the app
				// up by that id.
				intent.putExtra("flag", true);
				// id查询详情
				intent.putExtra("id", d.getAppid());
				startActivity(intent);
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:

					dao = DownedAppRecordDBDao.getDBDaoInstance(UpdateActivity.this);
					// mList holds every app parsed from the reply; only some of them reach list.
					for (RecommendApp re : mList) {

						down = dao.queryRecordByUserPhoneAndAppId(username, re.getId());
						// A server app is skipped when there is no local record for this user and
						// app, when the package is not installed, or when the version strings are
						// equal. For example, a record at "1.0" against a server "1.1" with the
						// package installed is kept. Versions are compared as plain strings, so
						// any difference counts, in either direction.
						if (down == null
								|| !(ApplicationUtil.checkAppIsInstalledByPkgname(UpdateActivity.this, re
										.getPackageName()))
								|| down.getVersion().equals(re.getVersion())) {
							LogUtils.i("update： 应用未安装");
						} else {
							list.add(down);
							urlMap.put(down.getAppid(), re.getDownUri());

							// apk 保存路径
							apkpath = FileUtil.getApkPathFromAppId(down.getAppid());
							tempapk = new File(apkpath);
							LogUtils.i("uri" + ": " + re.getDownUri());
							LogUtils.i("apkpath" + ": " + apkpath);
							LogUtils.i("Appid" + ": " + down.getAppid());
							LogUtils.i("version" + ": " + re.getVersion());
							
							try {
								// Each task gets offset 0L, the app's apk path and the server
								// version, and is stored in listTask under the app id. A malformed
								// URI only skips the task; the row is still listed.
								async = new MultipleDownAsync(new URL(re
										.getDownUri()), apkpath, 0L, down
										.getAppid(), UpdateActivity.this,
										Constant.ACTION_UPDATE, 0, re
												.getVersion());
								listTask.put(down.getAppid(), async);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}
					// 查询出软件更新的数目和具体的子软件
					num = list.size() + "";
					tv_count.setText("(" + num + ")");
					
					// A new adapter is created every time message 0 arrives.
					adapter = new MyUpdateAdapter(UpdateActivity.this, username);
					adapter.setList(list, urlMap);
					lv_uninstall.setAdapter(adapter);
					break;
				}
			};

		};
		doPost();
	}

	private void doPost() {
		// 5000 is the timeout passed to HttpUtils.
		HttpUtils http = new HttpUtils(5000);
		RequestParams par = new RequestParams();
		par.addBodyParameter("user_name", username);
		par.addBodyParameter("user_pwd", password);
		par.addBodyParameter("firstdown", "1");
		http.send(HttpRequest.HttpMethod.POST, url, par,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.i("query err " + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("result " + responseInfo.result);
						// This is an exact string match. Only this body counts as "no record"; any
						// other body goes to the parser.
						if (responseInfo.result.equals("{\"status\":-1}")) {
							LogUtils.i("没有记录");
						} else {
							// 接受到请求
							// 解析
							try {
								// A JSONException leaves mList partly filled and never sends
								// message 0, so the screen keeps an empty list.
								parseJsonToList(responseInfo.result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	private void parseJsonToList(String result) throws JSONException {
		Log.w("parseJsonToList", result);
		// The reply must be a top-level JSON array. Each field is read with a throwing getter, so
		// a missing key ends parsing. The package name is read from the key "com".
		JSONArray array = new JSONArray(result);
		Log.w("parseJsonToList", "parseJsonToList->array.length():" + array.length());
		// 遍历每个对象，转化为RecommendApp对象，存入集合
		for (int i = 0; i < array.length(); i++) {
			// 得到json对象
			JSONObject temp = (JSONObject) array.get(i);
			Log.w("parseJsonToList", temp.toString());
			// 创建对象
			RecommendApp ra = new RecommendApp();
			// 追加字段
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
		}
		// Message 0 is sent only after the whole array has parsed.
		handler.sendEmptyMessage(0);
	}

	boolean b = true;

}
