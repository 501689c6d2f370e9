/*
 * Gathers device details and a channel code into the shared static LocalationInfo fields and posts
 * them as form data to the install-statistics address, then stops itself once the request
 * finishes. For type "1" the post waits for a location: a LocalationUtil is started, a fix
 * arriving through onReceiveLocation is passed as message 0 to mhandler, and the handler records
 * latitude and longitude, posts, and stops the listener. Other types post at once with whatever
 * coordinates LocalationInfo already holds. Because LocalationInfo is static, each start
 * overwrites the values that a pending post will read.
 */
package com.lantero.appchoiceness.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.LocalationInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.InstallationUtil;
import com.lantero.appchoiceness.util.LocalationUtil;
import com.lantero.appchoiceness.util.PhoneInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步接收手机数据信息并发送至服务器端
 *
 */
public class SubmitDataService extends Service implements BDLocationListener{
	private UserInfoSp usp;
	private SharedPreferences.Editor editor;
	private SharedPreferences spf;
	private LocalationUtil lu;
	/**
	 * Created without an explicit Looper, so it is tied to the thread that builds the service,
	 * which is the main thread; the fix is therefore stored and posted there, not on the location
	 * callback's thread.
	 */
	public Handler mhandler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
		      switch(msg.what) {
			      case 0:
			    	  Bundle b = msg.getData();
			    	  LocalationInfo.latitude = b.getString("latitude");
			    	  LocalationInfo.longitude = b.getString("longitude");
			    	  doPost(LocalationInfo.code, LocalationInfo.type, LocalationInfo.source, 
					    		LocalationInfo.idmcode, LocalationInfo.brand, LocalationInfo.model, 
					    		LocalationInfo.version, LocalationInfo.latitude, LocalationInfo.longitude, LocalationInfo.uid);
			    	  // Location updates stop once the fix has been posted, so the locator does
			    	  // not keep running after the report it was started for.
			    	  LocalationInfo.lu.stopListener();
		    	  break;
		      }
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent,  int flags, int startId) {
		// A sticky restart can deliver a null intent; nothing is collected or sent in that case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		usp = UserInfoSp.getInstance(this);
		//type	string	操作类型 0:启动;1:激活;2:更新
		LocalationInfo.type = intent.getStringExtra("type");
		LocalationInfo.idmcode = InstallationUtil.getId(this);	//设备返回的唯一码
		LocalationInfo.brand = PhoneInfoUtil.getMtyb();				//设备品牌
		LocalationInfo.model = PhoneInfoUtil.getMtype();				//设备型号
		LocalationInfo.version = PhoneInfoUtil.getSysVersion();			//设备系统版本号
		LocalationInfo.code = getResources().getString(R.string.code);	//渠道统计标记码
		//source	string	来源 3:安卓
		LocalationInfo.source = "3";
		//uid	int	uid
		LocalationInfo.uid = usp.getUserId();
		// An empty stored user id is sent as "0", so a device with no logged-in user posts uid=0.
		if(LocalationInfo.uid.equals("")){
			LocalationInfo.uid = "0";
		}
		if(LocalationInfo.type.equals("1")){
			// The previous activation's locator is stopped first so it does not keep delivering
			// fixes after it is replaced.
			if(LocalationInfo.lu != null){
				LocalationInfo.lu.stopListener();
			}
			LocalationInfo.lu = new LocalationUtil(this);
			LocalationInfo.lu.startLocalation();
		}else{
			// Launch and update reports skip the location step and send the coordinates left in
			// LocalationInfo by an earlier fix, which are null if none has arrived in this
			// process.
			doPost(LocalationInfo.code, LocalationInfo.type, LocalationInfo.source, 
		    		LocalationInfo.idmcode, LocalationInfo.brand, LocalationInfo.model, 
		    		LocalationInfo.version, LocalationInfo.latitude, LocalationInfo.longitude, LocalationInfo.uid);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 发送服务器
	 * @param code
	 * @param type
	 * @param source
	 * @param idmcode
	 * @param bran
	 * @param mod
	 * @param ver
	 * @param lat
	 * @param lgt
	 * @param uid
	 */
	private void doPost(String code, String type, String source, 
			String idmcode, String bran, String mod, 
			String ver, String lat, String lgt, String uid){
		// The timeout is 5000 ms, and send is asynchronous, so doPost returns before the server
		// answers and the callbacks below decide when the service stops.
		HttpUtils http = new HttpUtils(5000);	
		RequestParams params = new RequestParams();
		//发送数据
		params.addBodyParameter("code", code);		//渠道号
		params.addBodyParameter("type", type);		//类型
		params.addBodyParameter("source", source);
		params.addBodyParameter("idmcode", idmcode);//唯一码
		params.addBodyParameter("brand", bran);		//品牌
		params.addBodyParameter("model", mod);		//型号
		params.addBodyParameter("version", ver);	//版本号
		params.addBodyParameter("lat", lat);		//纬
		params.addBodyParameter("lng", lgt);		//经
		params.addBodyParameter("uid", uid);		//用户id
		
		http.send(HttpRequest.HttpMethod.POST, Constant.URI_INSTALL_TOTAL, params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("err "+msg);
				SubmitDataService.this.stopSelf();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					if(obj.getString("status").equals("1")){
						//发送成功
					}else if(obj.getString("status").equals("0")){
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The service stops after any reply, whether the status is 1, 0 or the body cannot
				// be parsed.
				SubmitDataService.this.stopSelf();
			}
			
		});
		
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		Message msg = new Message();
		Bundle b = new Bundle();
		// Coordinates travel as decimal strings, so 31.2 becomes "31.2", the form that doPost
		// sends.
		b.putString("latitude", location.getLatitude()+"");
		b.putString("longitude", location.getLongitude()+"");
		msg.what = 0;
		msg.setData(b);
		mhandler.sendMessage(msg);
	}
	
}
