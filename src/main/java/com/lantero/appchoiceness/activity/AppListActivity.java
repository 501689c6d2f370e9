/*
 * Shows a paged list of apps fetched from a server for the category named in the launching intent,
 * and swaps between loading, error and list views by changing their visibility. onCreate builds
 * the views and calls refresh, which checks the network and requests page 0. initJSONArrayFromSer
 * posts the query, and parseJsonToList appends each returned item to the shared list. A message to
 * handler then rebinds the adapter, shows the list and restores the saved scroll position.
 * Pull-to-load-more requests currentPage, and subclasses can change listUrl, isTuijian and the
 * parsing.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.AppListAdapter;
import com.lantero.appchoiceness.bean.Index;
import com.lantero.appchoiceness.util.DateUtil;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends BaseActivity{

	public static int index = 0;
	private AppListAdapter adapter;
	/**
	 * Shared with the adapter; items are only ever appended, so pages pile up in the order they
	 * arrive.
	 */
	private List<Index> list;
	private XListView appListView;
	private JSONArray array;
	private Handler handler;
	private View ll_refresh;
	private View ll_wantcry;
	private TextView tv_refresh;
	private TextView tv_setnetwork;
	private TextView tv_badmsg;
	private View.OnClickListener setNetWorkListener;
	private View.OnClickListener cancelListener;

	/**
	 * Scroll offset saved whenever the scroll state changes and reapplied after each reload, so
	 * the list does not jump back to the top.
	 */
	private int scrolledX;

	private int scrolledY;

	/**
	 * Next page to request. It is set to the requested page before sending and advanced by one on
	 * a reply with items; for example, loading page 0 leaves it at 1, and the following load-more
	 * asks for page 1.
	 */
	private int currentPage = 0;

	/** 列表接口地址及is_tuijian参数，子类可另设 */
	protected String listUrl = "http://www.elderapps.example/portal.php?ctl=appsoft&act=appsoft_list";
	protected int isTuijian = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activitylistview);

		// Registered in the shared activity list so BaseActivity.exit can finish it;
		// BaseActivity.onDestroy removes it again.
		activities.add(this);
		
		initView();
	}

	private void refresh() {
		// Only the loading view shows while the request runs; the handler or the failure callback
		// later swaps it out.
		ll_wantcry.setVisibility(View.GONE);
		appListView.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.VISIBLE);
		//1，判断是否有网络，如果没有，切换视图
		if (!NetworkDetector.detect(AppListActivity.this)) {
			
			// With no network, the error view's button opens the system network settings instead
			// of closing the screen.
			ll_wantcry.setVisibility(View.VISIBLE);
			appListView.setVisibility(View.GONE);
			ll_refresh.setVisibility(View.GONE);
			tv_setnetwork.setText(getResources().getString(
					R.string.net_set));
			tv_badmsg.setText(getResources().getString(
					R.string.net_problem));
			tv_setnetwork
					.setOnClickListener(setNetWorkListener);
		} else {
			//2,初始化数据
			initJSONArrayFromSer(0);
		}
		
	}
	
	private void initView() {
		ll_refresh = findViewById(R.id.include_net_refresh);
		ll_wantcry = findViewById(R.id.include_net_wantcry);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
		tv_badmsg = (TextView) findViewById(R.id.tv_badmsg);
		setNetWorkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkDetector.openNetWorkSettingActivity(AppListActivity.this);
			}
		};
		cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		// Speaks the list name aloud through the offline speech helper and also uses it as the
		// title.
		suoffline.play(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.title)).setText(getIntent()
				.getStringExtra("name"));
		
		((TextView) findViewById(R.id.tv_setting)).setVisibility(getIntent().getBooleanExtra("isShowSetting", false)?View.VISIBLE:View.GONE);
		
		adapter = new AppListAdapter(AppListActivity.this);

		array = new JSONArray();
		list = new ArrayList<Index>();
		adapter.setList(list);

		appListView = (XListView) findViewById(R.id.activitylistview);
		appListView.setAdapter(adapter);
		// Pull-down refresh fetches nothing: it only stops both indicators and restores the scroll
		// position, while pull-up fetches the next page.
		appListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				appListView.stopRefresh();
				appListView.stopLoadMore();
				appListView.scrollTo(scrolledX, scrolledY);
				appListView
						.setRefreshTime(DateUtil.getSystemDisplayTime("MM月dd日"));
			}

			@Override
			public void onLoadMore() {
				initJSONArrayFromSer(currentPage);
			}
		});
		appListView.setPullLoadEnable(true);
		appListView.setPullRefreshEnable(true);

		appListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrolledX = appListView.getScrollX();
				scrolledY = appListView.getScrollY();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Created in initView, which runs on the UI thread from onCreate, so handleMessage runs
		// there too. Message 0 is the only case; it is sent after every successful reply,
		// including the no-more and parse-error paths, and from onRestart.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case 0:
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					
					ll_wantcry.setVisibility(View.GONE);
					appListView.setVisibility(View.VISIBLE);
					ll_refresh.setVisibility(View.GONE);
					
					appListView.stopRefresh();
					appListView.stopLoadMore();
					appListView.scrollTo(scrolledX, scrolledY);
					appListView
							.setRefreshTime(DateUtil.getSystemDisplayTime("MM月dd日"));
					break;
				}

			};

		};
		
		//2. 加载界面
		refresh();
	}

	/**
	 * 使用httputils进行http通信
	 */
	private void initJSONArrayFromSer(int page) {
		String root = listUrl;

		LogUtils.i("page=" + page);
		// Stored before sending, so if the server reports no more items, the next load-more asks
		// for this same page again.
		currentPage = page;

		RequestParams params = new RequestParams();
		// A new client for each request, with a connection timeout of 5000 ms.
		HttpUtils http = new HttpUtils(5000);

		// catid, is_zhuanji and order come from intent extras with defaults 0, 0 and 1; is_tuijian
		// comes from the overridable field.
		params.addBodyParameter("catid", String
				.valueOf(getIntent().getIntExtra("id", 0)));
		params.addBodyParameter("is_zhuanji",String.valueOf(getIntent().getIntExtra("is_zhuanji", 0)));
		params.addBodyParameter("is_tuijian", String.valueOf(isTuijian));
		params.addBodyParameter("is_tj", String.valueOf(0));
		params.addBodyParameter("order", String.valueOf(getIntent().getIntExtra("order", 1)));
		// A negative page is sent as 0.
		params.addBodyParameter("page", String.valueOf(page < 0 ? 0 : page));

		http.send(HttpRequest.HttpMethod.POST, root, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.w("onFailure", arg1);
						Log.w("onFailure", arg0.getMessage());
						// On failure, the error view's button is bound to cancelListener, so it
						// closes the screen rather than opening settings.
						ll_wantcry.setVisibility(View.VISIBLE);
						appListView.setVisibility(View.GONE);
						ll_refresh.setVisibility(View.GONE);
						tv_badmsg.setText(getResources().getString(
								R.string.net_notgood));
						tv_setnetwork.setText(getResources().getString(
								R.string.net_back));
						tv_setnetwork
								.setOnClickListener(cancelListener);
						appListView.stopRefresh();
						appListView.stopLoadMore();
						appListView
								.setRefreshTime(DateUtil.getSystemDisplayTime("MM月dd日"));
					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						Log.w("onSuccess", json.result.toString());
						// Only a reply whose text matches this exactly counts as the end of the
						// list; the page counter then stays put, and the list is redisplayed
						// unchanged.
						String no = "{\"status\":-1}";
						if (json.result.equals(no)) {
							TextUtil.showCustomToast(
									AppListActivity.this,
									getResources().getString(R.string.nomore));
						} else {
							AppListActivity.this.currentPage += 1;

							// A parse error is only logged: items appended before the bad entry
							// stay in the list, and the handler still redisplays it.
							try {
								parseJsonToList(json.result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * Expects the body to be a JSON array of objects; getString throws JSONException if any listed
	 * key is missing, which stops the loop at that entry.
	 */
	protected void parseJsonToList(String result) throws JSONException {

		array = new JSONArray(result);
		JSONObject appList = new JSONObject();
		for (int i = 0; i < array.length(); i++) {
			appList = (JSONObject) array.get(i);
			Index dex = new Index();

			dex.setId(appList.getString("id"));
			dex.setDownUri(appList.getString("downUri"));
			dex.setAppName(appList.getString("appName"));
			dex.setAppSize(appList.getString("appSize"));
			dex.setIconUri(appList.getString("iconUri"));
			dex.setCate_id(appList.getString("cate_id"));
			dex.setGold(appList.getString("gold"));
			dex.setVersion(appList.getString("version"));
			list.add(dex);
		}

	}

	@Override
	public void back(View v) {
		
		// async is null unless it is set elsewhere, hence the check; this override finishes
		// without the spoken back prompt of BaseActivity.back.
		if (async!=null&&async.isContains(AppListActivity.this)) {
			async.removeAppListContext(AppListActivity.this);
		}
		
		finish();
	}

	@Override
	protected void onRestart() {
		// Rebinds and redisplays the list whenever the screen comes back from being stopped.
		handler.sendEmptyMessage(0);
		super.onRestart();
	}
}
