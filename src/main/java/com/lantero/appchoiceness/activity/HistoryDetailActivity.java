/*
 * Shows the user's gold balance and a list of gold income and spending records. onCreate fills in
 * the balance from UserInfoSp. initData then finds the ListView and starts an asynchronous POST.
 * When the response arrives, its body is parsed as a JSON array into historyArray, and the adapter
 * is created on the first response or refreshed on later ones. HistoryAdapter reads rows straight
 * from historyArray, so that field is the state shared between the network callback and the list.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分流水
 */
public class HistoryDetailActivity extends BaseActivity
{

	private Context context;

	/**
	 * Assigned only in the success callback, and the adapter is attached only after the
	 * assignment, so getCount always runs once this holds an array.
	 */
	private JSONArray historyArray;

	private ListView historyList;

	private BaseAdapter hisAdapter;
	
	//用户消息
	private    UserInfoSp sp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historydetail);
		suoffline.play(getResources().getString(R.string.historydetail));
		activities.add(this);
		context = this;
		sp = UserInfoSp.getInstance(this); //用户的基本信息
		
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("历史明细");
		
		TextView tv_setting=(TextView) findViewById(R.id.tv_setting);
		tv_setting.setVisibility(View.GONE);
		
		
		// 用户的金币
		TextView historyDetailGoldNUM=(TextView) findViewById(R.id.historyDetailGoldNUM);		
		
		// The balance comes from locally stored user data, not from the request below, so it shows
		// whatever value was last saved there.
		historyDetailGoldNUM.setText(sp.getUserGold());
		
		
		
		
		initData();
	}

	private void initData()
	{
		//得到listview
		historyList = (ListView) findViewById(R.id.activitylistview);
		// 联网得到数据
		getHttpUtilsHistory();
		
	
	}

	/**
	 * 
	 * 访问网络 得到积分流水的接口
	 * 
	 */

	private void getHttpUtilsHistory()
	{
		// 访问网络的技术架构
		HttpUtils hHttpUtils = new HttpUtils();
		RequestParams hisParams = new RequestParams();
		
		// The body holds fixed source and coin values plus the stored user name and password,
		// which together identify the account whose records come back.
		hisParams.addBodyParameter("source", "3");
		hisParams.addBodyParameter("coin", "1");
		
		//获取用户收支流水纪录，用户名和密码放在请求体里
		hisParams.addBodyParameter("user_name", sp.getUname());
		hisParams.addBodyParameter("user_pwd", sp.getUserPassword());
		
		hHttpUtils.send(HttpRequest.HttpMethod.POST, 
				           Constant.URI_USERGOLDHISTORY,
				           hisParams,
				           new RequestCallBack<String>()
		{

			/**
			 * 访问网络失败的时候
			 */
			@Override
			public void onFailure(HttpException exception, String message) {
				//这里没有进行断网的判断
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
			}

			/**
			 * 访问网络成功的时候
			 */
			@Override
			public void onSuccess(ResponseInfo<String> exResult) {
				// 1.得到接口 的内容 json
				String result = exResult.result;
				
				try
				{
					// A response that is not a JSON array throws JSONException, which is only
					// logged: the list stays as it was and the user sees no message.
					historyArray = new JSONArray(result);
					//2、把数据加工到listview里面 setadapter
					if (historyList.getAdapter() != null)
					{
						hisAdapter.notifyDataSetChanged();

					} else
					{
						hisAdapter = new HistoryAdapter();
						//为ListView设定一个适配器
						historyList.setAdapter(hisAdapter);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 
	 * listview的适配器
	 * 
	 */

	class HistoryAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return historyArray.length() == 0 || historyArray == null ? 0
					: historyArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, because rows are plain JSON objects with no id
			// of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryHoldView mHistoryHoldView;
			try
			{
				// Each row is the JSON object at the same index. A missing key makes getString
				// throw, the exception is only logged, and the view is returned with only the
				// fields set before the failure.
				JSONObject jo = historyArray.getJSONObject(position);

				// Rows are recycled. A new row is inflated, and its child views are cached in a
				// HistoryHoldView tag, only when the list supplies no view to reuse.
				if (convertView == null)
				{
					convertView = View.inflate(context, R.layout.itemhistorydetail, null);
					mHistoryHoldView = new HistoryHoldView();
					mHistoryHoldView.appIconItem = (ImageView) convertView
							.findViewById(R.id.iv_appIcon_item);
					mHistoryHoldView.dateItem = (TextView) convertView
							.findViewById(R.id.tv_date_item);
					mHistoryHoldView.goldItem = (TextView) convertView
							.findViewById(R.id.tv_addgold_item);
					mHistoryHoldView.titleItem = (TextView) convertView
							.findViewById(R.id.tv_title_item);

					convertView.setTag(mHistoryHoldView);

				} else
				{
					mHistoryHoldView = (HistoryHoldView) convertView.getTag();

				}

				//和 item conver 设置数据内容。
				
				ImageUtil.setImageLoader(jo.getString("img"), mHistoryHoldView.appIconItem);

				mHistoryHoldView.dateItem.setText(jo.getString("log_time"));

				// Positive amounts get TextUtil.ADD_STR before the raw string; zero and negatives
				// get SUB_STR before the absolute value. For example, "12" becomes ADD_STR+"12"
				// and "-5" becomes SUB_STR+"5".
				mHistoryHoldView.goldItem.setText(Integer.parseInt(jo.getString("gold")) > 0 ? TextUtil.ADD_STR
						+ jo.getString("gold") : TextUtil.SUB_STR+Math.abs(Integer.parseInt(jo.getString("gold"))));

				mHistoryHoldView.titleItem.setText(jo.getString("name"));

				mHistoryHoldView.dateItem.setText(jo.getString("log_time"));

			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return convertView;
		}

	}
	
	/**
	 * 条目控件的缓存
	 *
	 */
	
	class HistoryHoldView
	{

		/**
		 * Cached child views of one row, held as the row view's tag so getView skips findViewById
		 * on recycled rows.
		 */
		ImageView appIconItem;

		TextView dateItem;

		TextView titleItem;
		
		TextView goldItem;

	}

}
