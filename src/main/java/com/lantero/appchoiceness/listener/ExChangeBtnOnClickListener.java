/*
 * Click handler for an exchange button. It reads the item id from the clicked view's tag and posts
 * it, with the stored user name and password, to the points-submit endpoint. When a response
 * arrives it shows a result dialog. The JSON status picks the message. On status 1 the returned
 * gold and money are saved in the user preferences, and confirming the dialog closes the exchange
 * screen. A network failure is only logged, so no dialog appears.
 */
package com.lantero.appchoiceness.listener;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.ExchangeActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExChangeBtnOnClickListener implements View.OnClickListener{

	private ExchangeActivity context;
	private long id;
	private TipsDialog dialog; 
	
	public ExChangeBtnOnClickListener(ExchangeActivity context){
		this.context = context;
	}
	@Override
	public void onClick(View v) {
		// The tag must hold a Long set when the button was bound, or the cast fails.
		id = (Long) v.getTag();
		RequestParams params=new RequestParams();
		params.addBodyParameter("source",String.valueOf(3));
		params.addBodyParameter("id", String.valueOf(id));
		params.addBodyParameter("user_name", UserInfoSp.getInstance(context).getUname());
		params.addBodyParameter("user_pwd", UserInfoSp.getInstance(context).getUserPassword());
		// The xUtils constructor argument is the connection timeout, here 5000 ms.
		HttpUtils http=new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST,Constant.URI_USERMARKSUBMIT, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w("onFailure", msg);
				Log.w("onFailure", error.getMessage());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w("onSuccess", responseInfo.result.toString());
				try {
					// A body that is not JSON, or that has no status, throws JSONException. That
					// exception is only printed, so the user gets no feedback.
					showSucessResultDialog(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showSucessResultDialog(String result) throws JSONException{
		JSONObject object=new JSONObject(result);
		// status is final so that the OK button's listener below can read it to decide whether to
		// close the screen.
		final int status=object.getInt("status");
		// A status other than 0, 1 or -1 leaves the tips text as the layout defines it.
		final Dialog successDialog=new Dialog(context,R.style.Diy_Dialog);
		successDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.tips_dialog, null);
		TextView tv=(TextView) view.findViewById(R.id.tv_tips_dialog_tips);
		TextView btn=(TextView) view.findViewById(R.id.btn_tips_dialog_ok);
		//状态为零的处理
		if(status==0){
			tv.setText(context.getResources().getString(R.string.exchangeFailed));
		}else if(1==status){
			//状态为一的处理
			tv.setText(context.getResources().getString(R.string.exchangeSuccessed));
			//正常返回处理
			UserInfoSp.getInstance(context).setUserGold(object.getString("gold"));
			UserInfoSp.getInstance(context).setUserMoney(object.getInt("money"));
		}else if(-1==status){
			//状态为负一的处理
			tv.setText(context.getResources().getString(R.string.goldIsNotEnough));
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
				//状态为一时关闭页面
				if(1==status){
					// The exchange screen closes only after a successful exchange. On failure, the
					// user stays on it.
					context.finish();
				}
			}
		});
		
		successDialog.setContentView(view);
		successDialog.show();
	}
}
