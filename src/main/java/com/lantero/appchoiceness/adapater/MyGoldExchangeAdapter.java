/*
 * Shows a gift-exchange list from a JSONArray of gift objects, each with an icon, a name, a coin
 * price, a remaining count and a button. The button's state follows the item's status: above 0
 * means exchanged, 0 means exchangeable and -1 means not enough gold. Pressing an exchangeable
 * button opens GiftExchangeInfoActivity with the item packed into a GiftInfo. exchangeSubmit posts
 * an exchange request, writes the returned gold to UserInfoSp and to the optional gold TextView,
 * and passes the returned status to eHandler, which restyles the pressed button and shows a result
 * dialog.
 */
package com.lantero.appchoiceness.adapater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.GiftExchangeInfoActivity;
import com.lantero.appchoiceness.bean.GiftInfo;
import com.lantero.appchoiceness.bean.GoldHoldView;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoldExchangeAdapter extends BaseAdapter {
	
	private Context context;
	private JSONArray array;
	private JSONObject jo;
	
	private GoldHoldView mGoldHoldView;
	private UserInfoSp sp;
	private TextView currentGold;
	
	private String eSubmitUrl = Constant.URI_EXCHANGESUBMIT;
	
	/*
	 * 兑换按钮请求结果Handler
	 */
	Handler eHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			TextView tv = (TextView)msg.obj;
			AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
			mDialog.setTitle("兑换商城");
			
			// Status 0 restores the button so the user can retry, a positive status locks it as
			// done, and -1 locks it as short of gold; any other value shows the dialog with only
			// its title.
			if(msg.what == 0)
			{	
				mDialog.setMessage("兑换失败");
				tv.setClickable(true);
				tv.setBackgroundResource(R.drawable.selector_green_gray);
				tv.setText("兑换");
			}else if(msg.what > 0){
				mDialog.setMessage("兑换成功");
				tv.setClickable(false);
				tv.setBackgroundResource(R.drawable.grayrectcirmin);
				tv.setText("兑换成功");
			}else if(msg.what == -1){
				mDialog.setMessage("金币不足");
				tv.setClickable(false);
				tv.setBackgroundResource(R.drawable.grayrectcirmin);
				tv.setText("金币\n不足");
			}
			
			mDialog.show();
			
			
		}
	};
	
	public MyGoldExchangeAdapter(Context context,JSONArray arr,View currentGold) {
		this.context = context;
		this.array = arr;
		this.sp = UserInfoSp.getInstance(context);
		// A null view is accepted here; the cast passes, and exchangeSubmit skips updating it.
		this.currentGold = (TextView)currentGold;
	}
	
	@Override
	public int getCount() {
		// When setGoldArray, which subclasses can override, returns an array, that array replaces
		// the current one each time the count is asked for. Otherwise the constructor's array is
		// used, and a null or empty array gives 0 rows.
		if (setGoldArray() != null) {
			this.array = setGoldArray();
		}
		return (array == null || array.length() == 0 ? 0 : array.length());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			/*
			 * 金币兑换部分的Item视图
			 */
			
			convertView = View.inflate(context, R.layout.itemmygold, null);
			
			mGoldHoldView = new GoldHoldView();
			mGoldHoldView.appIcon = (ImageView) convertView.findViewById(R.id.iv_appIcon_item);
			mGoldHoldView.title = (TextView) convertView.findViewById(R.id.tv_title_item);
			mGoldHoldView.need = (TextView)convertView.findViewById(R.id.tv_need_item);
			mGoldHoldView.surplus = (TextView)convertView.findViewById(R.id.tv_surplus_item);
			mGoldHoldView.exchange = (TextView) convertView.findViewById(R.id.btn_item);
						
			convertView.setTag(mGoldHoldView);
		}
		else
		{
			mGoldHoldView = (GoldHoldView)convertView.getTag();
		}
		
		try {
			
			// jo and mGoldHoldView are shared fields overwritten on every bind, so they describe
			// only the row bound most recently.
			jo = array.getJSONObject(position);
			ImageUtil.setImageLoader(jo.getString("img"), mGoldHoldView.appIcon);
			mGoldHoldView.title.setText(jo.getString("name"));
			mGoldHoldView.need.setText( " " + jo.getString("coin"));
			mGoldHoldView.surplus.setText( " " + jo.getString("num"));
			
			int stat = jo.getInt("status");
			if(stat > 0)
			{
				mGoldHoldView.exchange.setText("兑换成功");
				mGoldHoldView.exchange.setBackgroundResource(R.drawable.grayrectcirmin);
				mGoldHoldView.exchange.setClickable(false);
			}
			else if(stat == 0)
			{
				/*
				 * 兑换中心，进入兑换商品详情页面
				 */
				mGoldHoldView.exchange.setText("兑换");
				mGoldHoldView.exchange.setBackgroundResource(R.drawable.selector_green_gray);
				mGoldHoldView.exchange.setClickable(true);
				
				// The position is stored on the button and read back at click time, so a recycled
				// button acts on the row it is bound to now.
				mGoldHoldView.exchange.setTag(position);
				mGoldHoldView.exchange.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int position = (Integer)v.getTag();
						try {
							GiftInfo mGiftInfo = new GiftInfo();
							// Every field is read with getString, so numeric values such as coin
							// and status arrive in their string form; a missing key throws and no
							// activity is started.
							mGiftInfo.id = array.getJSONObject(position).getString("id");
							mGiftInfo.name = array.getJSONObject(position).getString("name");
							mGiftInfo.img = array.getJSONObject(position).getString("img");
							mGiftInfo.coin = array.getJSONObject(position).getString("coin");
							mGiftInfo.num = array.getJSONObject(position).getString("num");
							mGiftInfo.description = array.getJSONObject(position).getString("description");	
							mGiftInfo.status = array.getJSONObject(position).getString("status");	
							
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("giftInfo", mGiftInfo);
							
							Intent mIntent = new Intent(context,GiftExchangeInfoActivity.class);
							mIntent.putExtras(mBundle);
							context.startActivity(mIntent);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
				});
			}
			else if(stat == -1)
			{
				/*
				 * 兑换中心：兑换金币不足
				 */
				mGoldHoldView.exchange.setText("金币\n不足");
				mGoldHoldView.exchange.setBackgroundResource(R.drawable.grayrectcirmin);
				mGoldHoldView.exchange.setClickable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/*
	 * 兑换中心，金币兑换按钮点击请求
	 */
	public void exchangeSubmit(JSONObject job, final View exchangeView) throws JSONException{
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams eParams = new RequestParams();
		// Sends the gift id with the stored user name and password, plus a fixed source value of
		// "3".
		eParams.addBodyParameter("source", "3");
		eParams.addBodyParameter("id", job.getString("id"));
		eParams.addBodyParameter("user_name", sp.getUname());
		eParams.addBodyParameter("user_pwd", sp.getUserPassword());
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, eSubmitUrl, eParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// On failure only a log line is written: the button is left as it was and no
				// dialog appears.
				Log.i("lidi", "MyGoldExchange..兑换按钮请求失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> eResult) {
				try {
					JSONObject jsob = new JSONObject(eResult.result);
					// The new balance is stored before the status message is sent, so the stored
					// gold is already current when the dialog shows.
					sp.setUserGold(jsob.getString("gold"));
					if (currentGold != null) {
						currentGold.setText(jsob.getString("gold"));
					}
					Message eMessage = new Message();
					// For example, a response status of -1 makes eHandler show the not-enough-gold
					// dialog and lock exchangeView; a response missing gold or status throws here,
					// and no message is sent.
					eMessage.what = jsob.getInt("status");
					eMessage.obj = exchangeView;
					eHandler.sendMessage(eMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public JSONArray setGoldArray() {
		return null;
	}
}
