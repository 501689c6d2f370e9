/*
 * Shows the gift-exchange catalogue as a list loaded from the store server, and opens a detail
 * page for the gift the user taps. onCreate binds the loading and error panels, sets up the
 * listeners and the list. onStart then calls refresh every time the screen starts, so the
 * catalogue is reloaded whenever the screen returns to view. refresh checks connectivity and
 * either shows the no-network panel or posts a request whose callback fills exchangeArray and the
 * adapter. Three views share the screen: ll_refresh while loading, ll_wantcry on error and the
 * list on success, and each step leaves exactly one of them visible.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.lantero.appchoiceness.bean.GiftInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.NetworkDetector;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 兑换商城
 */
public class ShowGiftAllActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private XListView eListview;
	private MyGoldExchangeAdapter exchangeAdapter;
	/**
	 * Latest parsed server response, shared by the request callback, the adapter override and the
	 * item click handler, which reads it by index.
	 */
	private JSONArray exchangeArray;

	// 网络加载失败时的网络设定
	private TextView tv_refresh;
	private TextView tv_setnetwork;
	private TextView tv_badmsg;
	private View ll_refresh;
	private View ll_wantcry;
	private View.OnClickListener setNetWorkListener;
	private UserInfoSp sp;

	private String exchangeUrl = Constant.URI_STORE;

	/**
	 * Attached to the error panel's button only after a failed request, turning it into a back
	 * button that closes this screen.
	 */
	private View.OnClickListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitylistview);
		activities.add(this);

		// Must run before onStart's refresh, because refresh toggles the panels found here.
		initRefreshView();

		initView();

		initData();

		suoffline.play(getResources().getString(R.string.exchangeshopping));
	}

	private void initView() {
		// Both panels stay hidden until refresh decides which one to show.
		findViewById(R.id.include_net_wantcry).setVisibility(View.GONE);
		findViewById(R.id.include_net_refresh).setVisibility(View.GONE);

		((TextView) findViewById(R.id.title)).setText("兑换商城");
		((TextView) findViewById(R.id.tv_setting)).setVisibility(View.GONE);

		setNetWorkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkDetector.openNetWorkSettingActivity(context);
			}
		};

		cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
	}

	private void initData() {
		// The listeners built in initView read context only when clicked, and by then it has been
		// set here.
		context = this;

		sp = UserInfoSp.getInstance(this);

		eListview = (XListView) findViewById(R.id.activitylistview);
		eListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					GiftInfo mGiftInfo = new GiftInfo();
					// XListView's first row is its header, so item positions are one ahead of
					// array indexes: tapping position 1 reads entry 0. If any field is missing,
					// getString throws and no page opens.
					mGiftInfo.id = exchangeArray.getJSONObject(position - 1).getString("id");
					mGiftInfo.name = exchangeArray.getJSONObject(position - 1).getString("name");
					mGiftInfo.img = exchangeArray.getJSONObject(position - 1).getString("img");
					mGiftInfo.coin = exchangeArray.getJSONObject(position - 1).getString("coin");
					mGiftInfo.num = exchangeArray.getJSONObject(position - 1).getString("num");
					mGiftInfo.description = exchangeArray.getJSONObject(position - 1).getString("description");
					mGiftInfo.status = exchangeArray.getJSONObject(position - 1).getString("status");

					// The gift travels as a serializable extra under the key "giftInfo" for the
					// detail page to read.
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("giftInfo", mGiftInfo);
					Intent mIntent = new Intent(context, GiftExchangeInfoActivity.class);
					mIntent.putExtras(mBundle);
					context.startActivity(mIntent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//listView设置成不可刷新和加载更多
		eListview.setPullLoadEnable(false);
		eListview.setPullRefreshEnable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refresh();
	}

	/**
	 * The loading panel shows first; the offline branch replaces it at once, while the online
	 * branch leaves it until the request callback swaps it.
	 */
	private void refresh() {
		ll_wantcry.setVisibility(View.GONE);
		eListview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.VISIBLE);
		if (!NetworkDetector.detect(context)) {
			ll_wantcry.setVisibility(View.VISIBLE);
			eListview.setVisibility(View.GONE);
			ll_refresh.setVisibility(View.GONE);

			tv_setnetwork.setText(getResources().getString(R.string.net_set));
			tv_badmsg.setText(getResources().getString(R.string.net_problem));
			// Here the button opens the system network settings; after a failed request, onFailure
			// rebinds it to close the screen instead.
			tv_setnetwork.setOnClickListener(setNetWorkListener);
		} else {
			getExchangeHttpUtils();
		}
	}

	/**
	 * 显示内容
	 */
	private void showContentView() {
		ll_wantcry.setVisibility(View.GONE);
		eListview.setVisibility(View.VISIBLE);
		ll_refresh.setVisibility(View.GONE);
	}

	/**
	 * 网络异常提示
	 */
	private void showWantCryView() {
		ll_wantcry.setVisibility(View.VISIBLE);
		eListview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.GONE);
	}

	/**
	 * 联网异常刷新处理
	 */
	private void initRefreshView() {
		ll_refresh = findViewById(R.id.include_net_refresh);
		ll_wantcry = findViewById(R.id.include_net_wantcry);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(this);
		tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
		tv_badmsg = (TextView) findViewById(R.id.tv_badmsg);
	}

	/**
	 * 从服务器获取兑换商品信息
	 */
	public void getExchangeHttpUtils() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams excParams = new RequestParams();
		excParams.addBodyParameter("source", "3");
		excParams.addBodyParameter("action", "7,11");
		// All body values are strings: action is "7,11" and limit is "0", and the stored user name
		// and password identify the user.
		excParams.addBodyParameter("limit", "0");
		excParams.addBodyParameter("user_name", sp.getUname());
		excParams.addBodyParameter("user_pwd", sp.getUserPassword());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, exchangeUrl, excParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				showWantCryView();
				// Reuses the offline error panel with different text and a button that finishes
				// the activity.
				tv_badmsg.setText(getResources().getString(R.string.net_notgood));
				tv_setnetwork.setText(getResources().getString(R.string.net_back));
				tv_setnetwork.setOnClickListener(cancelListener);
			}

			@Override
			public void onSuccess(ResponseInfo<String> exResult) {
				String result = exResult.result;

				try {
					// If parsing fails, exchangeArray keeps its previous value, which is null on
					// the first load.
					exchangeArray = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the first successful load creates the adapter; later loads reuse it and
				// report that its data changed.
				if (eListview.getAdapter() != null) {
					exchangeAdapter.setGoldArray();
					exchangeAdapter.notifyDataSetChanged();
				} else {
					// The override returns the activity's current exchangeArray field, so each
					// setGoldArray call sees the array from the latest response.
					exchangeAdapter = new MyGoldExchangeAdapter(context, exchangeArray, null) {
						@Override
						public JSONArray setGoldArray() {
							return exchangeArray;
						}
					};
					eListview.setAdapter(exchangeAdapter);
				}
				showContentView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// tv_refresh is the only view this class attaches to this listener, and tapping it reruns
		// refresh.
		switch (v.getId()) {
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
