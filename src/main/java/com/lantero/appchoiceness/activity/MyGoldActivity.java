/*
 * Shows the user's gold balance with two short lists, exchangeable gifts and gold-earning tasks,
 * which are fetched by POST each time the screen starts. onCreate builds the views, click
 * listeners and request parameters once. onStart calls refresh, which shows a loading panel and
 * then either an offline error or two parallel requests whose callbacks parse JSON arrays into
 * list adapters. The parsed arrays are kept in fields so a tapped row can be turned into a
 * GiftInfo or TaskInfo bundle for a detail screen. Three panels (loading, error, content) are
 * toggled so only one is visible at a time.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.MyGoldExchangeAdapter;
import com.lantero.appchoiceness.adapater.MyGoldTaskAdapter;
import com.lantero.appchoiceness.bean.GiftInfo;
import com.lantero.appchoiceness.bean.TaskInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.util.SetListViewUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description:我的金币
 */
public class MyGoldActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvGoldNUM;
	private ListView eMyListview, tMyListview;
	private View ll_refresh, ll_wantcry, sv_contentview;
	private TextView tv_refresh, tv_setnetwork, tv_badmsg;
	private UserInfoSp sp;
	/**
	 * One client per request, so the gift and task POSTs are sent independently by
	 * getExchangeHttpUtils.
	 */
	private HttpUtils mHttpUtils, tHttpUtils;
	private BaseAdapter goldTaskAdapter;
	private MyGoldExchangeAdapter exchangeAdapter;
	/**
	 * Latest parsed responses. Row clicks index these by position, so they must keep the same
	 * order as the adapters' rows. goldTaskArray stays null until the first task response parses.
	 */
	private JSONArray exchangeArray, goldTaskArray;
	private Context context;
	private String exchangeUrl = Constant.URI_STORE;
	private String taskUrl = Constant.URI_TASK;
	private RequestParams excParams, tasParams;
	/**
	 * Alternative handlers for the same tv_setnetwork button: one opens network settings when
	 * offline, the other finishes the screen after a failed request.
	 */
	private View.OnClickListener setNetWorkListener, cancelListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance in the activities collection inherited from BaseActivity.
		this.activities.add(this);
		initLayout();
	}

	/**
	 * Sends both requests at once, and each callback updates its own list before toggling the
	 * panels. Whichever response arrives last decides whether the content or the error panel ends
	 * up visible. Relies on initData having already built the clients and params.
	 */
	public void getExchangeHttpUtils() {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, exchangeUrl, excParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the button is relabelled with net_back and wired to
						// cancelListener, so tapping it closes this screen instead of opening
						// settings.
						Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
						showWantCryView();
						tv_badmsg.setText(getResources()
								.getString(R.string.net_notgood));
						tv_setnetwork.setText(getResources().getString(
								R.string.net_back));
						tv_setnetwork.setOnClickListener(cancelListener);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("lidi", "----------" + result);
						try {
							exchangeArray = new JSONArray(result);
							// A non-null adapter means an earlier response already built the list,
							// so it is reused and notified; otherwise the adapter is created once
							// here.
							if (eMyListview.getAdapter() != null) {
								exchangeAdapter.setGoldArray();
								exchangeAdapter.notifyDataSetChanged();
							} else {
								// The anonymous override returns the exchangeArray field at call
								// time, not the copy passed to the constructor, so after a later
								// refresh it yields the newly parsed array.
								exchangeAdapter = new MyGoldExchangeAdapter(context, new JSONArray(result), tvGoldNUM) {
									@Override
									public JSONArray setGoldArray() {
										return exchangeArray;
									}
								};
								eMyListview.setAdapter(exchangeAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs even after a JSONException, so the content panel still appears with
						// whatever list was there before.
						SetListViewUtil.setListViewHeightBasedOnChildren(eMyListview);
						showContentView();
					}
				});

		tHttpUtils.send(HttpRequest.HttpMethod.POST, taskUrl, tasParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
						showWantCryView();
						tv_badmsg.setText(getResources().getString(
								R.string.net_notgood));
						tv_setnetwork.setText(getResources().getString(
								R.string.net_back));
						tv_setnetwork.setOnClickListener(cancelListener);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						try {
							goldTaskArray = new JSONArray(res);
							// Unlike the gift list, a new task adapter is created and set on every
							// successful response.
							goldTaskAdapter = new MyGoldTaskAdapter(context, goldTaskArray);
							tMyListview.setAdapter(goldTaskAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SetListViewUtil.setListViewHeightBasedOnChildren(tMyListview);
						showContentView();
					}
				});
	}

	/**
	 * Content state: only the scrollable content is visible.
	 */
	private void showContentView() {
		ll_wantcry.setVisibility(View.GONE);
		sv_contentview.setVisibility(View.VISIBLE);
		ll_refresh.setVisibility(View.GONE);
	}

	/**
	 * Error state: only the error panel is visible; callers set its message and button afterwards.
	 */
	private void showWantCryView() {
		ll_wantcry.setVisibility(View.VISIBLE);
		sv_contentview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetching in onStart rather than onCreate reloads the balance and both lists whenever the
		// screen becomes visible again.
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to Umeng analytics.
		MobclickAgent.onResume(this);
		Log.i("lidi", "GoldAcitvity---onResume---");
	}

	public void eMyListItem() {
		eMyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					GiftInfo mGiftInfo = new GiftInfo();
					// position indexes exchangeArray directly. A missing key throws JSONException,
					// which is only printed, so no detail screen opens.
					mGiftInfo.id = exchangeArray.getJSONObject(position).getString("id");
					mGiftInfo.name = exchangeArray.getJSONObject(position).getString("name");
					mGiftInfo.img = exchangeArray.getJSONObject(position).getString("img");
					mGiftInfo.coin = exchangeArray.getJSONObject(position).getString("coin");
					mGiftInfo.num = exchangeArray.getJSONObject(position).getString("num");
					mGiftInfo.description = exchangeArray.getJSONObject(position).getString("description");
					mGiftInfo.status = exchangeArray.getJSONObject(position).getString("status");

					Bundle mBundle = new Bundle();
					// GiftInfo travels as a Serializable extra under the key giftInfo.
					mBundle.putSerializable("giftInfo", mGiftInfo);

					Intent mIntent = new Intent(context, GiftExchangeInfoActivity.class);
					mIntent.putExtras(mBundle);
					context.startActivity(mIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void tMyListItem() {
		tMyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				TaskInfo mTaskInfo = new TaskInfo();
				try {
					mTaskInfo.id = goldTaskArray.getJSONObject(position).getString("id");
					mTaskInfo.name = goldTaskArray.getJSONObject(position).getString("name");
					mTaskInfo.img = goldTaskArray.getJSONObject(position).getString("img");
					mTaskInfo.coin = goldTaskArray.getJSONObject(position).getString("coin");
					mTaskInfo.description = goldTaskArray.getJSONObject(position).getString("description");
					int count = goldTaskArray.getJSONObject(position).getInt("count");
					int num = goldTaskArray.getJSONObject(position).getInt("num");
					// A task counts as done once count reaches num. For example, count 5 and num 5
					// give true, while count 3 and num 5 give false.
					mTaskInfo.status = (count >= num);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("taskInfo", mTaskInfo);
					Intent mIntent = new Intent(context, CheckTaskActivity.class);
					mIntent.putExtras(mBundle);
					context.startActivity(mIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void initLayout() {
		// Set first because the listeners and callbacks created below use it for Toasts and
		// Intents.
		context = this;
		sp = UserInfoSp.getInstance(this);

		setContentView(R.layout.activity_mygold);

		eMyListview = (ListView) findViewById(R.id.mygoldMyListviewExchange);
		// Item listeners can be attached before any adapter exists, since they only read the
		// arrays when a row is clicked.
		eMyListItem();
		tMyListview = (ListView) findViewById(R.id.mygoldMyListviewTaskGold);
		tMyListItem();

		tvGoldNUM = (TextView) findViewById(R.id.goldNUM);
		tvGoldNUM.setText(sp.getUserGold());

		((TextView) findViewById(R.id.title)).setText(getResources()
				.getString(R.string.my_gold));
		suoffline.play(getResources()
				.getString(R.string.my_gold));

		TextView tv_readme = (TextView) findViewById(R.id.tv_setting);
		tv_readme.setText("说明");
		tv_readme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,
						GoldExplainActivity.class));
			}
		});
		ll_refresh = findViewById(R.id.include_net_refresh_recommend);
		ll_wantcry = findViewById(R.id.include_net_wantcry);

		sv_contentview = findViewById(R.id.sv_contentview);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
		tv_badmsg = (TextView) findViewById(R.id.tv_badmsg);

		// Starts empty, and is later only replaced by a successfully parsed array, so the gift
		// click handler never reads a null.
		exchangeArray = new JSONArray();
		tvGoldNUM.setText(sp.getUserGold());
		setNetWorkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkDetector.openNetWorkSettingActivity(MyGoldActivity.this);
			}
		};
		cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		findViewById(R.id.mygold_rankings).setOnClickListener(this);
		findViewById(R.id.mygold_history).setOnClickListener(this);
		findViewById(R.id.mygold_giftall).setOnClickListener(this);
		findViewById(R.id.mygold_taskall).setOnClickListener(this);
		// Must run before the first refresh in onStart, because getExchangeHttpUtils uses the
		// clients and params built here.
		initData();
	}

	/**
	 * Resets to the loading panel and checks connectivity before sending anything. When offline,
	 * it switches to the error panel with the net_set label and wires the button to open network
	 * settings.
	 */
	private void refresh() {
		tvGoldNUM.setText(sp.getUserGold());
		ll_wantcry.setVisibility(View.GONE);
		sv_contentview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.VISIBLE);
		if (!NetworkDetector.detect(MyGoldActivity.this)) {
			ll_wantcry.setVisibility(View.VISIBLE);
			sv_contentview.setVisibility(View.GONE);
			ll_refresh.setVisibility(View.GONE);
			tv_setnetwork.setText(getResources().getString(R.string.net_set));
			tv_badmsg.setText(getResources().getString(
					R.string.net_problem));
			tv_setnetwork.setOnClickListener(setNetWorkListener);
		} else
			getExchangeHttpUtils();
	}

	public void initData() {
		mHttpUtils = new HttpUtils();
		tHttpUtils = new HttpUtils();

		excParams = new RequestParams();
		// Fixed values sent with every gift request. The task request uses the same set without
		// action.
		excParams.addBodyParameter("source", "3");
		excParams.addBodyParameter("action", "7,11");
		excParams.addBodyParameter("limit", "2");
		// Name and password are read from UserInfoSp once, so later changes to them are not sent
		// until the activity is recreated.
		excParams.addBodyParameter("user_name", sp.getUname());
		excParams.addBodyParameter("user_pwd", sp.getUserPassword());

		tasParams = new RequestParams();
		tasParams.addBodyParameter("source", "3");
		tasParams.addBodyParameter("limit", "2");
		tasParams.addBodyParameter("user_name", sp.getUname());
		tasParams.addBodyParameter("user_pwd", sp.getUserPassword());
	}

	@Override
	public void onClick(View view) {
		// tv_refresh retries the whole load; the other ids open rankings, history or the full gift
		// and task lists.
		switch (view.getId()) {
		case R.id.mygold_history:
			ActivityUtils.to(this, HistoryDetailActivity.class);
			break;
		case R.id.mygold_rankings:
			ActivityUtils.to(this, RankingsActivity.class);
			break;
		case R.id.mygold_giftall:
			ActivityUtils.to(this, ShowGiftAllActivity.class);
			break;
		case R.id.mygold_taskall:
			ActivityUtils.to(this, ShowTaskAllActivity.class);
			break;
		case R.id.tv_refresh:
			refresh();
			break;
		default:
			break;
		}

	}

}
