/*
 * Lets the user edit a location text, fill it from a one-shot device fix, and save it through the
 * profile screen. Tapping the find button builds a fresh Baidu LocationClient, starts it and shows
 * a waiting dialog. SetLocationActivityListener then sends the fix's coordinates to the server and
 * writes the reply's msg into the text box. Every reply closes the dialog and stops the client, so
 * each tap gives at most one lookup.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.ProDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLocationActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_location;
	private ImageButton ib_findlocation, ib_save,ib_back;
	private String attribution = "";
	private UserInfoSp sp;
	private ProDialog dialog;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new SetLocationActivityListener();
	public static SetLocationActivity instance;
	public static AlertDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setlocation);
		// The static instance and the public Destory method let code outside this screen reach and
		// close it.
		instance = this;
		activities.add(this);
		InitView();
		initLocation();
	}

	public void InitView() {
		suoffline.play(getResources().getString(R.string.zone));
		et_location = (EditText) findViewById(R.id.et_location);
		// The attribution extra must be non-null, since its length puts the cursor at the end of
		// the prefilled text.
		String attribution = getIntent().getStringExtra("attribution");
		et_location.setText(attribution);
		et_location.setSelection(attribution.length());
		ib_findlocation = (ImageButton) findViewById(R.id.ib_findlocation);
		ib_save = (ImageButton) findViewById(R.id.setlocation_save);
		ib_back = (ImageButton) findViewById(R.id.setlocation_back);
		ib_findlocation.setOnClickListener(this);
		ib_save.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		sp = UserInfoSp.getInstance(this);
		dialog = new ProDialog(SetLocationActivity.this, R.style.Diy_Dialog);
	}

	/**
	 * Only configures a new client (high accuracy, bd09ll coordinates, address details); nothing
	 * is located until startLocalation calls start().
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);//注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//打开GPS
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setlocation_back:
			finish();
			break;
		case R.id.ib_findlocation:
			// stopListener nulls mLocationClient after stopping it, so initLocation must run again
			// before startLocalation, whose null check would otherwise skip the start.
			stopListener();
			initLocation();
			startLocalation();
			dialog.show();
			break;
		case R.id.setlocation_save:
			startPropressDialog();
			// The trimmed text goes to the profile screen's task, so MyProfileActivity.instance
			// must be set; this class never dismisses the static progressDialog.
			MyProfileActivity.instance.SetAdressTask(et_location.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	public void startPropressDialog(){
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		Window window = progressDialog.getWindow();
		progressDialog.setCanceledOnTouchOutside(false);
		// The layout is set on the window after show(), once the dialog has built its window, so
		// it replaces the default content.
		window.setContentView(R.layout.dialog_update);
	}

	public class SetLocationActivityListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.i("localation " + location.getLatitude() + location.getLongitude());
			HttpUtils http = new HttpUtils(5000);
			// Longitude is sent as jd and latitude as wd, appended with "&" to the constant URL;
			// the request has a 5000 ms timeout.
			http.send(HttpRequest.HttpMethod.GET, Constant.URI_CALLBACK_LOCALATION+"&jd="+location.getLongitude()+"&wd="+location.getLatitude(), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("err " + msg);
					dialog.dismiss();
					stopListener();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						LogUtils.i("success " + response.result);
						JSONObject obj = new JSONObject(response.result);
						// An exact {"status":0} reply leaves the text as it is; any other reply
						// changes it only when status is "1".
						if (response.result.equals("{\"status\":0}")) {
							LogUtils.i("success\t 0000");
						}else {
							if (obj.getString("status").equals("1")) {
								et_location.setText(obj.get("msg") +"");
							}	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						dialog.dismiss();
						stopListener();
					}
				}
			});
		}
	}
	
	public void startLocalation() {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	public void stopListener() {
		// Nulling after stop makes later start calls do nothing until initLocation builds a new
		// client.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
			LogUtils.i("stop the location");
		}
	}
	
	@Override
	protected void onDestroy() {
		stopListener();
		super.onDestroy();
	}

	public void Destory(){
		finish();
	}
}
