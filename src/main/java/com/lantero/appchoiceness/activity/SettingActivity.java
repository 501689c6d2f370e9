/*
 * Shows the account summary and the settings menu, keeping the visible account data in step with
 * UserInfoSp preferences and the server. onResume paints the cached name, phone, sign-in count,
 * money and gold from preferences at once. initUserInfo runs on create, on restart and on a
 * profile result. It re-posts the stored user name and password, and on a status 1 reply it
 * repaints the views and writes money, gold and sign-in data back. usersign posts a sign-in and
 * updates the same views and preferences. Most menu entries open the login-or-register screen
 * instead when nobody is logged in.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lantero.appchoiceness.bean.UserInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.feedback.FeedbackContentActivity;
import com.lantero.appchoiceness.feedback.FeedbackLoginActivity;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	@ViewInject(R.id.ll_usersign)
	View ll_usersign;
	@ViewInject(R.id.ll_setting_login)
	LinearLayout ll_login;
	@ViewInject(R.id.ll_setting_mygold)
	LinearLayout ll_mygold;
	@ViewInject(R.id.ll_setting_feedback)
	LinearLayout ll_setting_feedback;
	@ViewInject(R.id.ll_setting_uninstall)
	LinearLayout ll_uninstall;
	@ViewInject(R.id.ll_setting_my_wallet)
	LinearLayout ll_setting_my_wallet;
	@ViewInject(R.id.ll_setting_update)
	LinearLayout ll_update;
	@ViewInject(R.id.ll_setting_about)
	LinearLayout ll_about;
	@ViewInject(R.id.ll_setting_info)
	LinearLayout ll_info;
	
	@ViewInject(R.id.ll_setting_downloadmanager)
	LinearLayout ll_downloadmanager;
	
	@ViewInject(R.id.tv_setting_please_login)
	TextView tv_login;
	@ViewInject(R.id.tv_setting_name)
	TextView tv_name;
	@ViewInject(R.id.tv_setting_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_sign)
	TextView tv_sign;
	@ViewInject(R.id.tv_money)
	TextView tv_money;
	@ViewInject(R.id.setting_goldnum)
	TextView tv_goldunm;
	
	/**
	 * Not injected; initView looks it up on the activity's content, and doPost loads the avatar
	 * into it.
	 */
	ImageView iv_headicon;
	@ViewInject(R.id.tv_signstatus)
	TextView tv_signstatus;
	private String name;
	private String phone;
	private UserInfoSp sp;
	private UserInfo userinfo;
	private UserInfoSp ursp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.setting, null);
		// Injection fills the annotated fields from the inflated view before setContentView, and
		// initView must run after both, since it uses those fields and calls findViewById on the
		// content.
		ViewUtils.inject(this, view);// 注入view和事件
		setContentView(view);
		activities.add(this);
		suoffline.play(getResources().getString(R.string.settings));
		// 添加头部数据
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.settings));
		((TextView) view.findViewById(R.id.tv_setting))
				.setVisibility(View.GONE);
		initView();//初始化
		initUserInfo();
	}
	
	/**
	 * Also assigns ursp, which usersign and onActivityResult use, so it must run first; onCreate
	 * guarantees that. When logged out it makes no network call and only swaps the account rows
	 * for the login prompt.
	 */
	private void initUserInfo(){
		ursp = UserInfoSp.getInstance(this);
		if (ursp.getIsLogin()) {
			userinfo = new UserInfo();
			doPost(ursp);/** 登录获取返回数据 **/
			LogUtils.i("come-------------已登录-----------------");
		}else {
			tv_goldunm.setVisibility(View.GONE);
			ll_info.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			LogUtils.i("come-------------未登录-----------------");
		}
	}
	
	private void initData(){
		tv_login.setVisibility(View.GONE);
		ll_info.setVisibility(View.VISIBLE);
		tv_name.setText(ursp.getUname());
		tv_phone.setText(ursp.getUserPhone());
		tv_sign.setText(ursp.getUserSignedCount());
		// A stored flag of 1 shows the unSigned text and any other value shows hasSigned. Money
		// and gold are concatenated with their suffixes, so money 12 shows as 12 followed by
		// TextUtil.YUAN.
		tv_signstatus.setText(ursp.getUserIsSigned() ==1?getResources().getString(R.string.unSigned):getResources().getString(R.string.hasSigned));
		tv_money.setText(ursp.getUserMoney()+TextUtil.YUAN);
		tv_goldunm.setText(ursp.getUserGold()+TextUtil.N);
	}
	
	/** 登录获取返回数据 **/
	private void doPost(UserInfoSp  ursp ) {
		// The stored name and password go out as form fields. The reply is first matched as raw
		// text: {"status":-1} and {"status":0} are only logged, and any other reply repaints only
		// when its parsed status is 1.
		RequestParams params = new RequestParams();
        params.addBodyParameter("user_name", ursp.getUname());
        params.addBodyParameter("user_pwd", ursp.getUserPassword());
        HttpUtils http = new HttpUtils(5000);
               
        http.send(HttpRequest.HttpMethod.POST,Constant.URI_LOGININFO, params,  new RequestCallBack<String>(){ 
        	//请求失败  
            @Override  
            public void onFailure(HttpException error,String msg) {  
            	Log.w("onFailure", msg);
                Log.w("onFailure", error.getMessage());
                // Failure only shows a toast; the views keep what onResume painted from
                // preferences.
                TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.net_notgood));
                
            }  
            //请求成功  
            @Override  
            public void onSuccess(ResponseInfo<String> json) {
            	if (json.result.equals("{\"status\":-1}")) {
            		LogUtils.i("没有记录");	
				}else if (json.result.equals("{\"status\":0}")) {
					try {
						new JSONObject(json.result);
						LogUtils.i("eeeerr "+json.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
						try {
							JSONObject userjsonobj = new JSONObject(json.result);
							System.out.println(userjsonobj);
							// Name, phone and avatar are only shown. Money, gold, signin and
							// total_signcount are also saved, so a later initData repaints those
							// four from preferences.
							if (1 == userjsonobj.getInt("status")) {
								JSONObject userjson = userjsonobj.getJSONObject("user");
								System.out.println(userjson);
								ImageUtil.setImageLoader(userjson.getString("avatar_file"), iv_headicon);
								tv_login.setVisibility(View.GONE);
								ll_info.setVisibility(View.VISIBLE);
								tv_name.setText(userjson.getString("user_name"));
								tv_phone.setText(userjson.getString("mobile"));
								tv_sign.setText(userjson.getString("total_signcount"));
								tv_signstatus.setText(userjson.getInt("signin") ==1?getResources().getString(R.string.unSigned):getResources().getString(R.string.hasSigned));
								tv_money.setText(userjson.getInt("money")+TextUtil.YUAN);
								ursp.setUserMoney(userjson.getInt("money"));
								tv_goldunm.setText(userjson.getInt("gold")+TextUtil.N);
								// setUserMoney takes the int value while setUserGold takes the
								// string form of gold.
								ursp.setUserGold(userjson.getString("gold"));
								ursp.setUserIsSigned(userjson.getInt("signin"));
								ursp.setUserSignedCount(userjson.getString("total_signcount"));
							}
						} catch (JSONException e) {
							// A missing or mistyped key throws partway through. Views and
							// preferences set before it keep their new values, the rest keep their
							// old ones, and a parse-failed toast is shown.
							e.printStackTrace();
							TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.parsefailed));
						}
				}
            }  
        });  
	}

	private void initView() {
		iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
		ll_login.setOnClickListener(this);
		ll_mygold.setOnClickListener(this);
		ll_uninstall.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_usersign.setOnClickListener(this);
		ll_setting_my_wallet.setOnClickListener(this);
		ll_setting_feedback.setOnClickListener(this);
		ll_downloadmanager.setOnClickListener(this);
	}

	/**
	 * onResume follows and paints from preferences first; the server reply overwrites those views
	 * when it arrives.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// back from the login or the profile: the account as the server has it
		initUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// sp is assigned here and read in onClick; onResume always runs before a click, so sp is
		// set by then.
		sp = UserInfoSp.getInstance(this);		
		if (sp.getIsLogin()) {
			initData();
		}else{
			ll_info.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_login:
			sp = UserInfoSp.getInstance(this);
			if (!sp.getIsLogin()) {
				ActivityUtils.to(this, LoginOrRegisterActivity.class);
			}else {
				Intent intent = new Intent(SettingActivity.this, MyProfileActivity.class);
				Bundle mybundle = new Bundle();
				String username = sp.getUname();
				String password = sp.getUserPassword();
				String phonenumber = sp.getUserPhone();
				mybundle.putString("username", username);
				mybundle.putString("password", password);
				mybundle.putString("phonenumber", phonenumber);
				intent.putExtras(mybundle);
				// The user name, password and phone go along as extras. Request code 100 is not
				// checked later: onActivityResult reacts to result codes 101 and 102 from any
				// request.
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.ll_setting_mygold:
			ActivityUtils.to(this,sp.getIsLogin()? MyGoldActivity.class:LoginOrRegisterActivity.class);
			break;
		case R.id.ll_setting_my_wallet:
			ActivityUtils.to(this,sp.getIsLogin()? MyWalletActivity.class:LoginOrRegisterActivity.class);
			break;
			
		// 下载管理中心	
		case R.id.ll_setting_downloadmanager:
			ActivityUtils.to(this, sp.getIsLogin()?DownManagerActivity.class:LoginOrRegisterActivity.class);
			break;
			
		case R.id.ll_setting_update:
			ActivityUtils.to(this, sp.getIsLogin()?MyUpdateActivity.class:LoginOrRegisterActivity.class);
			break;
		case R.id.ll_setting_uninstall:
			// Uninstall and About open without any login check.
			ActivityUtils.to(this, UninstallActivity.class);
			break;
		case R.id.ll_usersign:
			usersign();
			break;
		case R.id.ll_setting_about:
			ActivityUtils.to(this, AboatVersion.class);
			break;
		case R.id.ll_setting_feedback://意见反馈
			ActivityUtils.to(this, sp.getIsLogin()?FeedbackContentActivity.class:FeedbackLoginActivity.class);
			break;
		}
	}
	
	private void usersign(){
		// When logged in, it posts name, password and source 3. Logged-out users go to
		// RegisterActivity rather than to the login-or-register screen.
		if (ursp.getIsLogin()) {
			 	RequestParams params = new RequestParams();
		        params.addBodyParameter("user_name", ursp.getUname());
		        params.addBodyParameter("user_pwd", ursp.getUserPassword());
		        params.addBodyParameter("source", String.valueOf(3));
		        HttpUtils http = new HttpUtils(5000);
		               
		        http.send(HttpRequest.HttpMethod.POST,Constant.URI_USERSIGN, params,  new RequestCallBack<String>(){ 
		        	//请求失败  
		            @Override  
		            public void onFailure(HttpException error,String msg) {  
		            	Log.w("onFailure", msg);
		                Log.w("onFailure", error.getMessage());
		                TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.signIsNotOk));
		            } 
		            //请求成功  
		            @Override  
		            public void onSuccess(ResponseInfo<String> json) {
		            	Log.w("onSuccess", json.toString());
						try {
							JSONObject usersignjson = new JSONObject(json.result);
							
							// Status 0 stores flag 1, which initData later shows as unSigned;
							// statuses 1 and 2 store 0, which shows as hasSigned. The flag is
							// written before the switch, so an unknown status also stores 0.
							ursp.setUserIsSigned(usersignjson.getInt("status") == 0 ? 1 : 0);
							switch (usersignjson.getInt("status")) {
							case 0:
								TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.signIsNotOk));
								tv_signstatus.setText(getResources().getString(R.string.signIsNotOk));
								break;
							case 1:
								// Only status 1 updates the count and gold, both on screen and in
								// preferences, and then shows the addgold amount in a dialog.
								tv_sign.setText(usersignjson.getString("total_signcount"));
								tv_goldunm.setText(usersignjson.getInt("gold")+TextUtil.N);
								tv_signstatus.setText(getResources().getString(R.string.signIsOk));
								ursp.setUserGold(usersignjson.getString("gold"));
								ursp.setUserSignedCount(usersignjson.getString("total_signcount"));
								TextUtil.showAddGoldDialog(usersignjson.getString("addgold"),SettingActivity.this);
								break;
							case 2:
								TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.hasSigned));
								tv_signstatus.setText(getResources().getString(R.string.hasSigned));
								break;
							}
						} catch (JSONException e) {
							// A non-JSON reply or a missing key shows the failure toast. For
							// status 1, updates made before the missing key stay applied.
							TextUtil.showCustomToast(SettingActivity.this, getResources().getString(R.string.signIsNotOk));
						}		
		            }  
		        });
		    }else {
		    	ActivityUtils.to(SettingActivity.this,  RegisterActivity.class);
		    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 101) {
			// For result 101, data must be non-null. Name and phone are only logged, and the
			// account is fetched again from the server.
			name = data.getStringExtra("name");
			phone = data.getStringExtra("phone");
			LogUtils.i("name "+name);
			LogUtils.i("phone "+phone);
			doPost(ursp);
		}
		if (resultCode == 102) {
			// For result 102, initUserInfo runs again, which also covers a logged-out state by
			// hiding the account rows.
			initUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
