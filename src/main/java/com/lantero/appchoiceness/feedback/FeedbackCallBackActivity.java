/*
 * Collects a phone number typed by the user, adds device details (model, brand, OS release, screen
 * size, memory) and posts them as a feedback request to Constant.URI_FEEDBACK with huibo set to
 * "1". onCreate must run initView before callback can be used, because initView fills the device
 * fields and creates the progress and tips dialogs that doPost relies on. The progress dialog is
 * shown before the request and dismissed in both network callbacks. Only a JSON reply whose status
 * is "1" opens a dialog for the user; every other reply is only logged.
 */
package com.lantero.appchoiceness.feedback;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.PhoneInfoUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.ProDialog;
import com.lantero.appchoiceness.view.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCallBackActivity extends BaseActivity {

	/**
	 * Filled once in initView from getHeightAndWidth with 0 and 1, and sent as strings in doPost.
	 */
	private int screenWidth;
	private int screenHeight;
	private String mtype;
	private String mtyb;
	private String totalMemory;
	private String availableMemory;
	private String sysVersion;
	private ProDialog proDialog;
	private TipsDialog dialog;
	private String phone;
	@ViewInject(R.id.et_feedback_phonenumber)
	EditText edPhoneNumber;
	@ViewInject(R.id.title)
	TextView tvTitle;
	@ViewInject(R.id.tv_setting)
	TextView tvSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.feedback_call_activity, null);
		// Binds the @ViewInject fields from the inflated view; this has to happen before initView,
		// which writes to tvTitle and tvSetting.
		ViewUtils.inject(this, view);
		setContentView(view);
		initView();
	}
	private void initView() {
		tvTitle.setText(getResources().getString(R.string.oneClickFeedback));
		tvSetting.setVisibility(View.INVISIBLE);
		dialog=new TipsDialog();
		screenWidth = PhoneInfoUtil.getHeightAndWidth(this, 0);
		screenHeight = PhoneInfoUtil.getHeightAndWidth(this, 1);
		mtype= Build.MODEL;
		mtyb= Build.BRAND;
		totalMemory= PhoneInfoUtil.getTotalMemory(this);
		availableMemory=PhoneInfoUtil.getAvailMemory(this);
		sysVersion=Build.VERSION.RELEASE;
		proDialog = new ProDialog(this,
				R.style.Diy_Dialog);
	}
	/**
	 * Takes a View so it has the shape of a click handler; the view itself is ignored.
	 */
	public void callback(View v) {
		doPost();
	}
	
	private void doPost() {
		phone = edPhoneNumber.getText().toString();
		// Only the empty string is rejected, so whitespace or malformed numbers are still posted;
		// on empty input no dialog is shown and nothing is sent.
		if (phone.isEmpty()) {
			TextUtil.showCustomToast(FeedbackCallBackActivity.this,
					"电话号码不能为空！");
		}else{
			proDialog.show();			
			// 5000 is the timeout handed to HttpUtils; a new client is built for every submit.
			HttpUtils http = new HttpUtils(5000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("source", "3");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("huibo", "1");
			params.addBodyParameter("uid", "0");
			params.addBodyParameter("model", mtype);
			params.addBodyParameter("brand", mtyb);
			params.addBodyParameter("version", sysVersion);
			// Concatenation turns the int into the String that addBodyParameter expects.
			params.addBodyParameter("width", screenWidth+TextUtil.EMPTY_STR);
			params.addBodyParameter("height", screenHeight+TextUtil.EMPTY_STR);
			params.addBodyParameter("tolmemory", totalMemory);
			params.addBodyParameter("avamemory", availableMemory);
			params.addBodyParameter("info", "免费打电话反馈");
			http.send(HttpRequest.HttpMethod.POST, Constant.URI_FEEDBACK, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							LogUtils.i("err " + msg);
							TextUtil.showCustomToast(FeedbackCallBackActivity.this,
									"网络连接失败!");
							proDialog.dismiss();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.i("success " + responseInfo.result);
							proDialog.dismiss();
							// This exact body is matched as text before any parsing, so it is only
							// logged; every other body goes to the JSON parser.
							if (responseInfo.result.equals("{\"status\":-1}")) {
								LogUtils.i("suc err");
							}else{
								try {
									JSONObject obj=new JSONObject(responseInfo.result);
									// getString also returns numbers as text, so a numeric status
									// of 1 still matches "1".
									if (obj.getString("status").equals("0")) {
										LogUtils.i("suc err msg="+obj.getString("msg"));
									}else if (obj.getString("status").equals("1")) {
										dialog.loadingDialog(FeedbackCallBackActivity.this,"呼叫发起成功！请注意接听安康助手免费回拨电话");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
}
