/*
 * Handles one-tap phone login and links to registration. The one-tap button first asks SmsUtil for
 * the SIM's number. If none is available, it sends a free SMS and waits up to 30 seconds for a
 * carrier reply, which SmsReceiver parses into phoneNumber. Both paths end in login(), which POSTs
 * the number; parseJSONString then stores the returned user fields in UserInfoSp and PublicSp. The
 * one progress dialog is shared by all paths and closed through dimissDialog, which shows a toast
 * only if the dialog was still open.
 */
package com.lantero.appchoiceness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.lantero.appchoiceness.util.PublicSp;
import com.lantero.appchoiceness.util.SmsUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 登录界面，处理案登录和手机号快速登录
 */
public class LoginOrRegisterActivity extends BaseActivity implements View.OnClickListener {
	/**注册*/
	private TextView tv_setting;
	/**系统的短信广播接收者*/
	private SmsReceiver smsReceiver;
	/**登录过程中显示的dialog*/
	private   Dialog successDialog;
	/**
	 * Cancel button inside the progress dialog; its click closes the dialog without a message.
	 */
	private TextView btn_canceldown;
	/**登录过程中的状态显示*/
	private TextView tv_tips_content;
	/**
	 * Login timeout timer. It is created only when the number must be obtained by SMS, and it
	 * cancels itself after firing once.
	 */
	private Timer timer;

	/**
	 * Written either from the SIM or from the carrier SMS in SmsReceiver, and read by login and
	 * parseJSONString, so it must be set before login runs.
	 */
	private String phoneNumber;//手机一键登录接口回传得到的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.laorenjianumber));

		tv_setting = (TextView) findViewById(R.id.tv_setting);
		tv_setting.setText(getResources().getString(R.string.register));
		tv_setting.setOnClickListener(this);

		findViewById(R.id.ll_weixinlogin).setOnClickListener(this);
		findViewById(R.id.bt_onekeylogin).setOnClickListener(this);

		//注册验证码短信广播接收者
		smsReceiver=new SmsReceiver();
		IntentFilter filter = new IntentFilter(getResources().getString(R.string.action_receiversms));
		// The highest priority lets this receiver handle the SMS first, so that abortBroadcast in
		// onReceive can stop lower-priority receivers from getting the carrier reply.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver,filter);

		successDialog=new Dialog(this, R.style.Diy_Dialog);
		successDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.smstips_dialog, null);
		btn_canceldown = (TextView) view.findViewById(R.id.btn_canceldown);
		tv_tips_content = (TextView) view.findViewById(R.id.tv_tips_content);
		btn_canceldown.setText(getResources().getString(R.string.exit_cancel));
		btn_canceldown.setOnClickListener(this);
		view.findViewById(R.id.btn_canceldown).setOnClickListener(this);
		successDialog.setContentView(view);

		// Message 0 is posted from the timer thread after 30 seconds. The Handler moves it to the
		// main thread and closes the dialog with the login-failed toast. If the attempt has
		// already ended, the dialog is no longer showing and nothing happens.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						//登录超时
						dimissDialog(getResources().getString(R.string.login_failed));
						break;
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_setting:
				//用户点击一键免费注册按钮
				tipsUserToLogin();
				break;
			case R.id.bt_onekeylogin:
				//进行手机号码的验证和快速登录
				SmsUtil su=SmsUtil.getInstance(this);
				phoneNumber=su.getCurrentSIMPhoneNumber();
				// An empty result means the SIM did not report a number, so the SMS route is
				// taken. The dialog is shown in both cases.
				if (!TextUtils.isEmpty(phoneNumber)) {//能直接得到手机号 直接登录
					login();
				}else{
					tv_tips_content.setText(getResources().getString(R.string.authe_phone));
					su.sendFreeSmsToGetPhoneNumber();
					timer = new Timer();
					// 30 * 1000 ms gives the carrier reply 30 seconds before the attempt is
					// reported as failed.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(0);
							timer.cancel();
						}
					}, 30 * 1000);
				}
				successDialog.show();
				break;
			case R.id.ll_weixinlogin:
				//微信登录
				TextUtil.showCustomToast(this, getResources().getString(R.string.contactus));
				break;
			case R.id.btn_canceldown:
				// An empty message makes dimissDialog close the dialog without a toast.
				dimissDialog(TextUtil.EMPTY_STR);
				break;
		}
	}

	/**
	 * 不管是注册还是登录都进行这样的处理
	 * @param v
	 */
	public void manualLogin(View v) {
		// Opens registration, the same as the title-bar button.
		tipsUserToLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		suoffline.play(getResources().getString(R.string.laorenjianumber));
	}

	private void login() {
		// The status text is changed only while the dialog is up, because login is also reached
		// from the SMS receiver.
		if (successDialog.isShowing()) {
			tv_tips_content.setText(getResources().getString(R.string.logining));
		}
		//登录中
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile",phoneNumber);
		params.addBodyParameter("code",getResources().getString(R.string.code));
		params.addBodyParameter("regfrom", String.valueOf(3));
		// HttpUtils(5000) gives this request a 5000 ms connection timeout.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, Constant.URI_LOGIN,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dimissDialog(getResources().getString(R.string.login_failed));
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {
				Log.w("onSuccess",json.result.toString());
				//解析返回的JSON数据
				try {
					parseJSONString(json.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The finally block runs after every parse, successful or not. parseJSONString
					// already closes the dialog for each known status, so this call shows its
					// toast only when the dialog is still open, for example after a JSONException.
					dimissDialog(getResources().getString(R.string.parse_failed));
				}
			}
		});
	}

	/**
	 * 解析JSON数据并保存所获取的数据到本地的sharedPreference中
	 * @param JSONString 需要被解析的JSON数据
	 * @throws JSONException
	 */
	public void parseJSONString(String JSONString) throws JSONException{
		JSONObject person = new JSONObject(JSONString);
		UserInfoSp sp=UserInfoSp.getInstance(this);
		// Status 1 is success, 0 is a wrong password, and anything else is handled as a parse
		// failure. If a field is missing from user, getString throws, and the setters called
		// before it have already run.
		if(person.getInt("status")==1) {//登录成功
			JSONObject userPerson = person.getJSONObject("user");
			sp.setUserPhone(phoneNumber);
			sp.setIsLogin(true);
			sp.setIsRegister(true);
			//下面是重要用户信息的提取
			sp.setUname(userPerson.getString("user_name"));
			sp.setUserPassword(userPerson.getString("user_pwd"));
			sp.setUserGold(userPerson.getString("gold")); //获取用户的金币数
			sp.setUserMoney(userPerson.getInt("money")); //获取用户的到币数
			sp.setUserByear(userPerson.getString("byear")); //出生年
			sp.setUserBmonth(userPerson.getString("bmonth")); //出生月
			sp.setUserBday(userPerson.getString("bday"));  //出生日
			sp.setUserId(userPerson.getString("id"));
			sp.setUserAge(userPerson.getString("age"));
			sp.setUserPhysical(userPerson.getString("physical"));
			sp.setUserDizhi(userPerson.getString("dizhi"));
			//用户的头像
			sp.setUserAvatar(userPerson.getString("avatar_file"));
			//用户会员类型 1|4 普通用户 | 黄金会员
			String typeOfMember=userPerson.getString("group_id");
			// group_id "1" maps to ordinary member and "4" to gold member; any other value leaves
			// the stored member type unchanged.
			if(typeOfMember.equals("1")){
				sp.setTypeOfMember("普通会员");
			}else if(typeOfMember.equals("4")){
				sp.setTypeOfMember("黄金会员");
			}
			//把手机号和密码另存到PublicSp的sharedpreferences（只有本应用能读）
			PublicSp.createPublicSp(this, phoneNumber, userPerson.getString("user_pwd"));
			dimissDialog(getResources().getString(R.string.register_success));
			finish();//退出登录界面
		}else if(person.getInt("status")==0) {//密码不对
			dimissDialog(getResources().getString(R.string.pwd_error));
		}else { //解析出错
			dimissDialog(getResources().getString(R.string.parse_failed));
		}
	}

	/**
	 * 关闭过渡的dialog，并提示信息
	 */
	private void dimissDialog(String msg) {
		// Checking isShowing makes later calls do nothing, so only the first of the competing
		// closers (timeout, cancel, response, finally block) shows its toast.
		if (successDialog.isShowing()) {
			successDialog.dismiss();
			if (!TextUtils.isEmpty(msg)) {
				TextUtil.showCustomToast(this, msg);
			}
		}
	}

	/**
	 * 跳转到注册界面
	 */
	private void tipsUserToLogin() {
		Intent intent = new Intent(this,RegisterActivity.class);
		// Request code 105 is matched in onActivityResult.
		startActivityForResult(intent,105);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After returning from registration, this screen closes only if UserInfoSp now marks the
		// user as registered; the result code is not checked.
		if(requestCode==105 && UserInfoSp.getInstance(this).getIsRegister()){
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate, so the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(smsReceiver);
	}

	/**
	 * 短信的广播接收者
	 */
	public class SmsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w("SmsReceiver", "getResultCode:" + getResultCode());
			Log.w("SmsReceiver", "getAction:" + intent.getAction());
			if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
				// Only the first PDU is decoded, so the body checks apply to the first part of a
				// multi-part message.
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[0]);
				String phoneNumber = message.getDisplayOriginatingAddress();
				String content = message.getDisplayMessageBody();
				Log.w("SmsReceiver", "address:" + phoneNumber + "content:" + content);

				// Each carrier reply puts the number at a fixed offset, and every slice is 11
				// characters long (18-7, 14-3, 38-27). The length guard keeps substring in range;
				// for example, a body of 14 or more characters from ADDRESS_YIDONG yields
				// characters 3 through 13.
				if (phoneNumber.equals(SmsUtil.ADDRESS_DIANXIN) && content.length() >= 18) { //中国电信
					LoginOrRegisterActivity.this.phoneNumber=content.substring(7, 18);
				}else if (phoneNumber.equals(SmsUtil.ADDRESS_YIDONG) && content.length() >= 14) { //中国移动
					LoginOrRegisterActivity.this.phoneNumber=content.substring(3, 14);
				}else if(phoneNumber.equals(SmsUtil.ADDRESS_LIANTONG) && content.length() >= 38){ //中国联通
					LoginOrRegisterActivity.this.phoneNumber=content.substring(27, 38);
				}else{ //不是运营商回复的号码短信，留给系统的短信应用
					// Any other sender returns before abortBroadcast, so ordinary messages still
					// reach other receivers.
					return;
				}
				//显示过渡节点
				login();
				// Aborting stops lower-priority receivers from seeing the carrier reply once login
				// has started.
				abortBroadcast();
			}else if (intent.getAction().equals(SmsUtil.deliveredAction)) {
				Toast.makeText(context, "对方接受成功", Toast.LENGTH_SHORT).show();
			} else if(intent.getAction().equals(SmsUtil.sendAction)) {
				// Result codes other than RESULT_OK leave the status text unchanged; the timeout
				// timer still ends the attempt.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						//发送成功
						tv_tips_content.setText(getResources().getString(R.string.logining));
						break;
				}
			}
		}
	}

}
