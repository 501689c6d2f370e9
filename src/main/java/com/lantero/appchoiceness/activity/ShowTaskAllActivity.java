/*
 * Lists the user's tasks fetched from the task server and opens a task page for the entry the user
 * taps, marking the task done once its count has reached its num. The screen uses the same three
 * views as the gift page: ll_refresh while loading, ll_wantcry on error and the list on success.
 * onCreate binds the panels, listeners and list, and initData starts a request itself. onStart
 * then calls refresh, which checks connectivity and requests again when the device is online. Each
 * successful response replaces goldTaskArray and installs a new MyGoldTaskAdapter.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.MyGoldTaskAdapter;
import com.lantero.appchoiceness.bean.TaskInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.NetworkDetector;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的任务
 */
public class ShowTaskAllActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	private XListView tListview;
	/**
	 * Latest parsed task list; the click handler reads it by index, so it is set before any row
	 * exists to tap.
	 */
	private JSONArray goldTaskArray;
	private UserInfoSp sp;

	// 网络加载失败时的网络设定
	private TextView tv_refresh;
	private TextView tv_setnetwork;
	private TextView tv_badmsg;
	private View ll_refresh;
	private View ll_wantcry;
	private View.OnClickListener setNetWorkListener;

	private String taskUrl = Constant.URI_TASK;
	/**
	 * Attached to the error button only after a failed request, so that button then closes this
	 * screen.
	 */
	private View.OnClickListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitylistview);
		activities.add(this);

		// The panels must be found before initView hides them and before refresh toggles them.
		initRefreshView();
		
		initView();

		initData();

	}

	private void initView() {
		// Both panels stay hidden until refresh picks one.
		findViewById(R.id.include_net_wantcry).setVisibility(View.GONE);
		findViewById(R.id.include_net_refresh).setVisibility(View.GONE);

		suoffline.play(getResources().getString(R.string.mytask));
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.mytask));
		((TextView) findViewById(R.id.tv_setting)).setVisibility(View.GONE);

		setNetWorkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkDetector.openNetWorkSettingActivity(context);
			}
		};
		
		cancelListener=new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
	}
	@Override
	protected void onStart() {
		super.onStart();
		refresh();
	}

	private void refresh() {

		// The loading panel shows first; the offline branch replaces it at once, and the online
		// branch leaves it until the callback.
		ll_wantcry.setVisibility(View.GONE);
		tListview.setVisibility(View.GONE);
		ll_refresh.setVisibility(View.VISIBLE);
		
		if (!NetworkDetector.detect(context)) {
			ll_wantcry.setVisibility(View.VISIBLE);
			tListview.setVisibility(View.GONE);
			ll_refresh.setVisibility(View.GONE);

			tv_setnetwork.setText(getResources().getString(R.string.net_set));
			tv_badmsg.setText(getResources().getString(R.string.net_problem));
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
		tListview.setVisibility(View.VISIBLE);
		ll_refresh.setVisibility(View.GONE);
	}

	/**
	 * 网络异常提示
	 */
	private void showWantCryView() {
		ll_wantcry.setVisibility(View.VISIBLE);
		tListview.setVisibility(View.GONE);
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

	private void initData() {
		// The listeners built in initView read context only on click, after this assignment.
		context = this;

		sp = UserInfoSp.getInstance(this);

		tListview = (XListView) findViewById(R.id.activitylistview);
		tListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskInfo mTaskInfo = new TaskInfo();

				try {
					// Position 0 is XListView's header, so position - 1 is the array index:
					// tapping the first task, position 1, reads entry 0.
					mTaskInfo.id = goldTaskArray.getJSONObject(position - 1).getString("id");
					mTaskInfo.name = goldTaskArray.getJSONObject(position - 1).getString("name");
					mTaskInfo.img = goldTaskArray.getJSONObject(position - 1).getString("img");
					mTaskInfo.coin = goldTaskArray.getJSONObject(position - 1).getString("coin");
					mTaskInfo.description = goldTaskArray.getJSONObject(position - 1).getString("description");
					int count = goldTaskArray.getJSONObject(position - 1).getInt("count");
					int num = goldTaskArray.getJSONObject(position - 1).getInt("num");
					// The task counts as finished when count reaches or passes num: count 3 with
					// num 3 gives true, count 2 with num 3 gives false. getInt throws if either
					// value is missing or not numeric, and then no page opens.
					mTaskInfo.status = count >= num ? true : false;
					Log.i("lidi", "ShowT---------status:" + (count >= num ? true : false));
					Bundle mBundle = new Bundle();
					// The task travels under the key "taskInfo" for CheckTaskActivity to read.
					mBundle.putSerializable("taskInfo", mTaskInfo);
					Intent mIntent = new Intent(context, CheckTaskActivity.class);
					mIntent.putExtras(mBundle);
					context.startActivity(mIntent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		//listView设置成不可刷新和加载更多
		tListview.setPullLoadEnable(false);
		tListview.setPullRefreshEnable(false);
		
		// Starts a load during onCreate, before the connectivity check that onStart's refresh
		// performs.
		getExchangeHttpUtils();
	}

	/**
	 * 从服务器获取任务信息
	 */
	public void getExchangeHttpUtils() {

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams tasParams = new RequestParams();
		tasParams.addBodyParameter("source", "3");
		tasParams.addBodyParameter("action", "7,11");
		tasParams.addBodyParameter("limit", "0");
		tasParams.addBodyParameter("user_name", sp.getUname());
		// The same body as the gift page, posted to taskUrl instead.
		tasParams.addBodyParameter("user_pwd", sp.getUserPassword());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, taskUrl, tasParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
				showWantCryView();
				tv_badmsg.setText(getResources().getString(R.string.net_notgood));
				tv_setnetwork.setText(getResources().getString(R.string.net_back));
				tv_setnetwork.setOnClickListener(cancelListener);
			}

			@Override
			public void onSuccess(ResponseInfo<String> exResult) {
				String result = exResult.result;

				try {
					// If parsing fails, goldTaskArray keeps its previous value (null on the first
					// load), and that value still goes to the new adapter.
					goldTaskArray = new JSONArray(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every success builds a new adapter from the latest array rather than updating
				// the old one.
				BaseAdapter exchangeAdapter = new MyGoldTaskAdapter(context, goldTaskArray);
				tListview.setAdapter(exchangeAdapter);
				showContentView();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only tv_refresh is attached to this listener by this class; it reruns refresh.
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
