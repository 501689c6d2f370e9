/*
 * Shows and edits the signed-in user's profile. The views are filled first from the "indexCache"
 * SharedPreferences, then getDate fetches the profile from the server, parseJSONString writes
 * every field back to that cache, and the views are redrawn. Each row opens either a dialog here
 * (sex, birthday) or another screen. The public Set* methods each send one Volley POST for one
 * field and call getDate again when the status counts as success. The avatar runs through a chain
 * of activity results: album pick (1) or camera capture (2) leads to a crop (3), whose bitmap is
 * saved under headPath and uploaded with xUtils. The number and pwd from the launching intent go
 * with every request, so onCreate must read them before any network call.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.LoadImage;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.util.UpHead;
import com.lantero.appchoiceness.view.DataTimeDialog;
import com.lantero.appchoiceness.view.PopWindowPersonalInformation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds itself to BaseActivity's activities list and publishes itself through the static instance.
 * It is also the click listener for every row of the profile screen.
 */
public class MyProfileActivity extends BaseActivity implements OnClickListener {

	private TextView tv_birthday;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_sex;
	private TextView tv_body;
	private TextView tv_city;
	private TextView tv_homeadd;
	private TextView tv_weixin;
	private TextView tv_my;

	private RelativeLayout rl_1;
	private RelativeLayout rl_2;
	private RelativeLayout rl_3;
	private RelativeLayout rl_4;
	private RelativeLayout rl_5;
	private RelativeLayout rl_6;

	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private ImageView iv_hear;
	private CheckBox cb_man;
	private CheckBox cb_woman;

	// 创建属于主人的目录
	private String headPath;
	// 获取缓存
	private SharedPreferences sp;
	/**
	 * Editor of sp. parseJSONString stages all profile keys on it and commits them once, so a
	 * partial parse never reaches the cache.
	 */
	private SharedPreferences.Editor ed;

	private RequestQueue mQueue;
	/**
	 * Avatar location from the cache or the last server parse. The image loader shows it when the
	 * profile fetch fails and after a successful parse.
	 */
	private String avaterUri;

	// 修改名字
	private String oldusername="";
	
	private String username;
	/**
	 * Sent as user_name in getDate and doUploadImageHead, and appended through TextUtil.userQuery
	 * in the Set* URLs. It also names the avatar directory inside headPath.
	 */
	private String number;
	private String pwd;
	/**
	 * Birthday parts, set only by parseJSONStrings, as the raw strings the server returned.
	 */
	private String year;
	private String month;
	private String day;
	private ImageButton ib_back;
	/**
	 * Static handle to the most recently created profile screen, assigned in onCreate.
	 */
	public static MyProfileActivity instance;
	// 请求加载进度条
	public ProgressDialog headprogressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);

		activities.add(this);
		suoffline.play(getResources().getString(R.string.myinfo));
		instance = this;

		// The extras must carry username, password and phonenumber. If the intent has no extras, b
		// is null and the first getString throws a NullPointerException.
		Bundle b = getIntent().getExtras();
		username = b.getString("username");
		pwd = b.getString("password");
		number = b.getString("phonenumber");
		// Only builds the dialog and never shows it, so the isShowing guard in stopGetDataProgress
		// makes the later dismiss a no-op.
		startGetDataProgress();

		// Needs number, so it must follow the extras read. path is set at its declaration, before
		// onCreate runs. With number "123", headPath becomes "/sdcard/oldman/myHead/123".
		headPath = path + number;

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}

		sp = this.getSharedPreferences("indexCache", Context.MODE_PRIVATE);
		ed = sp.edit();

		// initView must run before getLocalData, which writes into the views it looks up.
		initView();

		getLocalData();

		// Cached text shows at once and the server answer replaces it later. onResume also calls
		// getDate, so the first start sends two profile fetches.
		getDate();
	}

	/**
	 * 获取本地存放的数据，保证没网的时候只读展示
	 */
	private void getLocalData() {
		// "date" already holds the formatted birthday built by parseJSONString. "physical" is
		// never cached, so tv_body stays empty until the server answers.
		tv_name.setText(sp.getString("user_name", ""));
		tv_phone.setText(sp.getString("mobile", ""));
		tv_sex.setText(sp.getString("sex", ""));
		tv_birthday.setText(sp.getString("date", ""));
		tv_city.setText(sp.getString("attribution", ""));
		tv_homeadd.setText(sp.getString("dizhi", ""));
		tv_weixin.setText(sp.getString("unique", ""));
		avaterUri = sp.getString("avatar_file", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to this screen, so edits made in the screens started from onClick
		// show up after they close.
		getDate();
	}

	/** 
	 * 初始化控件
	 */
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.personal_back);
		ib_back.setOnClickListener(this);

		rl_1 = (RelativeLayout) findViewById(R.id.personal_rl_head);
		rl_1.setOnClickListener(this);

		rl_2 = (RelativeLayout) findViewById(R.id.personal_rl_name);
		rl_2.setOnClickListener(this);

		rl_3 = (RelativeLayout) findViewById(R.id.personal_rl_sex);
		rl_3.setOnClickListener(this);

		rl_4 = (RelativeLayout) findViewById(R.id.personal_rl_birthday);
		rl_4.setOnClickListener(this);

		rl_5 = (RelativeLayout) findViewById(R.id.personal_rl_city);
		rl_5.setOnClickListener(this);

		rl_6 = (RelativeLayout) findViewById(R.id.personal_rl_my);
		rl_6.setOnClickListener(this);

		ll_1 = (LinearLayout) findViewById(R.id.personal_ll_body);
		ll_1.setOnClickListener(this);

		ll_2 = (LinearLayout) findViewById(R.id.personal_ll_homeadd);
		ll_2.setOnClickListener(this);

		iv_hear = (ImageView) findViewById(R.id.personal_iv_head);

		tv_name = (TextView) findViewById(R.id.personal_tv_name);
		tv_phone = (TextView) findViewById(R.id.personal_tv_phonenumber);
		tv_sex = (TextView) findViewById(R.id.personal_tv_sex);
		tv_birthday = (TextView) findViewById(R.id.personal_tv_birthday);
		tv_body = (TextView) findViewById(R.id.personal_tv_body);
		tv_city = (TextView) findViewById(R.id.personal_tv_city);
		tv_homeadd = (TextView) findViewById(R.id.personal_tv_homeadd);
		tv_weixin = (TextView) findViewById(R.id.personal_tv_weixin);
		tv_my = (TextView) findViewById(R.id.personal_tv_my);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without a key repeat ends the screen with result 102, the same code the on-screen
		// back button uses. Holding the key therefore does not finish the screen twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(102);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_back: {
			setResult(102);
			finish();
			break;
		}
		case R.id.personal_rl_head:{
			//调用popupWindow,获取图片和拍照
			PopWinbdow=new PopWindowPersonalInformation(this, new Poponclick(), R.layout.popwindow_personalinformation,false);
			PopWinbdow.showAtLocation((View) findViewById(R.id.personinformation_layout),  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
		case R.id.personal_rl_name: {
			Intent intent = new Intent(MyProfileActivity.this,
					ModifyNameActivity.class);
			Bundle b = new Bundle();
			// The name editor gets its credentials from the cache, not from the fields read in
			// onCreate. It also gets oldusername, which only a successful parseJSONString fills;
			// before that it is an empty string.
			b.putString("username", sp.getString("user_name", ""));
			b.putString("password", sp.getString("user_pwd", ""));
			b.putString("phonenumber", sp.getString("mobile", ""));
			b.putString("oldname", oldusername);
			intent.putExtras(b);
			startActivity(intent);
			break;
		}

		case R.id.personal_rl_sex: {
			SetSex();
			break;
		}
		case R.id.personal_rl_birthday: {
			// The dialog receives tv_birthday itself, so it can write the chosen date straight
			// into the view.
			new DataTimeDialog(MyProfileActivity.this, tv_birthday)
					.createDialog();
			break;
		}
		case R.id.personal_ll_body: {
			Intent i = new Intent();
			// Passes the current text so the edit screen can start from it.
			i.putExtra("physical", tv_body.getText());
			// 这里把原先的值传输过去
			i.setClass(this, SetHealthActivity.class);
			startActivity(i);

			break;
		}
		case R.id.personal_rl_city: {
			Intent i = new Intent();
			i.putExtra("attribution", tv_city.getText());
			i.setClass(this, SetLocationActivity.class);
			startActivity(i);
			break;
		}
		case R.id.personal_ll_homeadd: {
			Intent it = new Intent();
			// The home-address screen receives the city along with the current address.
			it.putExtra("attribution", tv_city.getText());
			it.putExtra("homeaddress", tv_homeadd.getText());
			it.setClass(this, SetHomeAdressActivity.class);
			startActivity(it);
			break;	
		}
		
		default:
			break;
		}
	}

	/**
	 * 修改健康状况
	 * 
	 * @param health
	 */
	public void SetHealthTask(final String health) {
		// The credentials travel in the query string from TextUtil.userQuery, while the changed
		// field goes in the POST body from getParams.
		String url = "http://server.example/api.php?ctl=app&act=appedituser" + TextUtil.userQuery(number, pwd);

		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							// Status is matched with contains, so any value whose text includes
							// the digit 1, such as "1" or "11", takes the success branch.
							if (status.contains("1")) {
								Log.i("qian", "---更新健康状况成功---");
								Log.i("qian", "---status---" + status);
								// Closes the health screen through its static instance. It then
								// reloads the profile with getDate so tv_body shows the saved
								// value.
								SetHealthActivity.instance.Destory();
								showCustomToast("更新成功");
								getDate();
							} else {
								SetHealthActivity.instance.Destory();
								showCustomToast("更新失败");
								Log.i("qian", "---更新健康状况失败---");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failure and network failure both dismiss the health screen's
							// dialog and close that screen, so the user is never left on it.
							SetHealthActivity.progressDialog.dismiss();
							SetHealthActivity.instance.Destory();
							showCustomToast("更新失败");
							Log.i("qian", "---更新健康状况失败---");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						SetHealthActivity.progressDialog.dismiss();
						SetHealthActivity.instance.Destory();
						showCustomToast("更新失败");
					}
				}) {
			/**
			 * 重写该方法用于上传post参数
			 */
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("physical", health);
				return map;
			}
		};
		mQueue.add(request); // 只有把它加入队列才能执行
	}

	/**
	 * 填写所在城市
	 * 
	 * @param attribution
	 */
	public void SetAdressTask(final String attribution) {
		String url = Constant.URI_USERUPDATE + TextUtil.userQuery(number, pwd);
		// 创建一个stringrequest的对象
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Dismissed before parsing, so the dialog closes even if the JSON is
							// malformed; the catch dismisses it again.
							SetLocationActivity.progressDialog.dismiss();
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							if (status.contains("1")) {
								SetLocationActivity.instance.Destory();
								showCustomToast("更新成功");
								getDate();
							} else {
								SetLocationActivity.instance.Destory();
								showCustomToast("更新失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SetLocationActivity.progressDialog.dismiss();
							SetLocationActivity.instance.Destory();
							showCustomToast("更新失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						SetLocationActivity.progressDialog.dismiss();
						SetLocationActivity.instance.Destory();
						showCustomToast("更新失败");

					}
				}) {
			/**
			 * 重写该方法用于上传post参数
			 */
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Only the city is posted; the home address is sent separately by SetHomeAdress.
				map.put("attribution", attribution);

				return map;
			}
		};

		// 把stringrequest对象加入到消息队列中
		mQueue.add(stringRequest); // 只有把它加入队列才能执行
	}

	/**
	 * 添加家庭住址
	 * 
	 * @param homeadress
	 */
	public void SetHomeAdress(final String homeadress) {
		String url = Constant.URI_USERUPDATE + TextUtil.userQuery(number, pwd);
		// 创建一个stringrequest的对象
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							SetHomeAdressActivity.progressDialog.dismiss();
							// The address screen is closed before the branch, so it goes away
							// whether the status counts as success or not.
							String result = new JSONObject(response).getString("status");
							SetHomeAdressActivity.instance.Destory();
							if (result.contains("1")) {
								showCustomToast("更新成功");
								getDate();
							} else {
								showCustomToast("更新失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SetHomeAdressActivity.progressDialog.dismiss();
							SetHomeAdressActivity.instance.Destory();
							showCustomToast("更新失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						SetHomeAdressActivity.progressDialog.dismiss();
						SetHomeAdressActivity.instance.Destory();
						showCustomToast("更新失败");
					}
				}) {
			/**
			 * 重写该方法用于上传post参数
			 */
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("address", homeadress);

				return map;
			}
		};

		// 把stringrequest对象加入到消息队列中
		mQueue.add(stringRequest); // 只有把它加入队列才能执行
	}

	/**
	 * 更改生日
	 * 
	 * @param birthday
	 */
	public void SetBirthday(final String[] birthday) {
		// birthday must hold at least year, month and day in that order. Fewer elements throw
		// ArrayIndexOutOfBoundsException when getParams builds the body.
		String url = Constant.URI_USERUPDATE + TextUtil.userQuery(number, pwd);

		// 创建一个stringrequest的对象
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							if (status.contains("1")) {
								showCustomToast("更新成功");
								getDate();
							} else {
								showCustomToast("更新失败");
							}
						} catch (JSONException e) {
							// A malformed response is only logged here; no toast is shown and no
							// refresh happens.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Dismisses this activity's progressDialog field, which
						// startPropressDialog assigns.
						progressDialog.dismiss();
						showCustomToast("更新失败");
					}
				}) {
			/**
			 * 重写该方法用于上传post参数
			 */
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("byear", birthday[0]);
				map.put("bmonth", birthday[1]);
				map.put("bday", birthday[2]);
				return map;
			}
		};

		// 把stringrequest对象加入到消息队列中
		mQueue.add(stringRequest); // 只有把它加入队列才能执行
	}

	/**
	 * 设置性别
	 */
	public void SetSex() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Shown before its window content is set, because an AlertDialog installs its own layout
		// when first shown and would replace an earlier setContentView.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_setsex);
		Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
		Button btn_no = (Button) window.findViewById(R.id.btn_no);

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Reads cb_man and cb_woman at click time; they are assigned a few lines below, before the
		// dialog can take any click.
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 如果选男的话
				if (cb_man.isChecked()) {
					startPropressDialog();
					// The two choices are sent as "1" and "0". The progress dialog opens first so
					// the SetSexTask callbacks have something to dismiss.
					SetSexTask("1");
					// 如果选的是女的话
				} else if (cb_woman.isChecked()) {
					startPropressDialog();
					SetSexTask("0");
				} else {
					Toast.makeText(MyProfileActivity.this, "请选择您的性别", Toast.LENGTH_LONG).show();
				}
			}
		});

		cb_man = (CheckBox) window.findViewById(R.id.cb_man);
		cb_woman = (CheckBox) window.findViewById(R.id.cb_woman);

		final LinearLayout ll_man = (LinearLayout) window
				.findViewById(R.id.ll_man);
		final LinearLayout ll_woman = (LinearLayout) window
				.findViewById(R.id.ll_woman);

		// 设置默认
		if (tv_sex.getText().equals("男")) {
			cb_man.setChecked(true);
		} else if (tv_sex.getText().equals("女")) {
			cb_woman.setChecked(true);
		}
		// 设置默认选中的不能点击
		if (cb_man.isChecked()) {
			// A checked row is made unclickable so tapping it again changes nothing. The two row
			// listeners swap clickability so exactly one box stays checked after any tap.
			ll_man.setClickable(false);
		}
		if (cb_woman.isChecked()) {
			ll_woman.setClickable(false);
		}

		// 男性点击事件
		ll_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("qian", "---这里来吗？---");
				cb_man.setChecked(true);
				ll_man.setClickable(false);
				ll_woman.setClickable(true);
				cb_woman.setChecked(false);
			}
		});

		// 女性点击事件
		ll_woman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cb_man.setChecked(false);
				cb_woman.setChecked(true);
				ll_woman.setClickable(false);
				ll_man.setClickable(true);
			}
		});
	}

	public void SetSexTask(final String sex) {
		String url = Constant.URI_USERUPDATE + TextUtil.userQuery(number, pwd);

		// 创建一个stringrequest的对象
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The dialog was opened by the confirm button through
							// startPropressDialog, so it exists by the time this callback runs.
							progressDialog.dismiss();
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							if (status.contains("1")) {
								Log.i("qian", "---更新性别成功---");
								showCustomToast("更新成功");
								getDate();
							} else {
								Log.i("qian", "---更新性别失败---");
								showCustomToast("更新失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							Log.i("qian", "---更新性别失败---");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						showCustomToast("更新失败");
					}
				}) {
			/**
			 * 重写该方法用于上传post参数
			 */
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sex", sex);
				return map;
			}
		};

		// 把stringrequest对象加入到消息队列中
		mQueue.add(stringRequest); // 只有把它加入队列才能执行
	}

	/**
	 * Replaced on every startPropressDialog call. Callbacks dismiss whichever dialog it points to
	 * when they fire, so overlapping requests share one reference.
	 */
	private AlertDialog progressDialog;

	public void startPropressDialog() {
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.show();
		Window window = progressDialog.getWindow();
		// Touches outside do not close it; only the request callbacks dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		window.setContentView(R.layout.dialog_update);
	}

	private AlertDialog getDataProgressDialog;

	public void startGetDataProgress() {
		getDataProgressDialog = new AlertDialog.Builder(this).create();
		// Sets the window content without calling show, so this dialog stays hidden unless
		// something else shows it.
		getDataProgressDialog.getWindow().setContentView(R.layout.dialog_update);
	}

	public void stopGetDataProgress() {
		// The null and isShowing guard lets this be called from both the success and error paths
		// of parseJSONStrings.
		if (getDataProgressDialog != null && getDataProgressDialog.isShowing()) {
			getDataProgressDialog.dismiss();
		}
	}

	public void getDate() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String url = Constant.URI_USERINFO;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", number);
		params.addBodyParameter("user_pwd", pwd);
		// A separate xUtils client with a 5000 ms timeout. Unlike the Volley edits, the
		// credentials go in the POST body as user_name and user_pwd.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.i("err " + arg1);
						// 加载出错时按缓存的地址显示头像
						ImageLoader.getInstance().displayImage(avaterUri,
								iv_hear, ImageUtil.getOption(R.drawable.load));
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Compares the whole response text with two literal bodies rather than a
						// parsed status. Any other text is handed to parseJSONString as a profile.
						if (arg0.result.equals("{\"status\":-1}")) {
							LogUtils.i("没有记录");
						} else if (arg0.result.equals("{\"status\":0}")) {
							JSONObject jo;
							try {
								jo = new JSONObject(arg0.result);
								LogUtils.i("err 0 " + jo.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							try {
								parseJSONString(arg0.result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after parsing so avaterUri holds the new value. avaterUri is
							// assigned last in parseJSONString, so a parse error leaves the
							// previous URI in place.
							ImageLoader.getInstance().displayImage(avaterUri,
									iv_hear, ImageUtil.getOption(R.drawable.load));
						}
					}
				});
	}

	/**
	 * Any missing key throws JSONException before commit. In that case the cache is not written
	 * and none of the views change, because every setText follows the commit.
	 */
	protected void parseJSONString(String result) throws JSONException {
		JSONObject jo = new JSONObject(result);
		oldusername = jo.getString("user_name");
		// For example, byear "1950", bmonth "3" and bday "7" give "1950年3月7日". getLocalData later
		// shows this stored form directly.
		String date = jo.getString("byear") + "年" + jo.getString("bmonth") + "月"
				+ jo.getString("bday") + "日";
		// The server's user_pwd is cached here; the name editor reads it back in onClick.
		ed.putString("user_name", jo.getString("user_name"));
		ed.putString("user_pwd", jo.getString("user_pwd"));
		ed.putString("mobile", jo.getString("mobile"));
		ed.putString("sex", jo.getString("sex"));
		ed.putString("date", date);
		ed.putString("dizhi", jo.getString("dizhi"));
		ed.putString("attribution", jo.getString("attribution"));
		ed.putString("unique", jo.getString("unique"));
		ed.putString("avatar_file", jo.getString("avatar_file"));
		ed.commit();

		tv_name.setText(jo.getString("user_name"));
		tv_phone.setText(jo.getString("mobile"));
		tv_sex.setText(jo.getString("sex"));
		tv_birthday.setText(date);
		// physical is displayed but not cached, which is why getLocalData cannot restore it.
		tv_body.setText(jo.getString("physical"));
		tv_city.setText(jo.getString("attribution"));
		tv_homeadd.setText(jo.getString("dizhi"));
		tv_weixin.setText(jo.getString("unique"));
		avaterUri = jo.getString("avatar_file");
	}

	/**
	 * 解析服务器返回的用户资料json数据并显示
	 * 
	 * @param JSONString
	 *            服务器返回的josn数据
	 */
	public void parseJSONStrings(String JSONString) {
		// Updates only the views and never writes the cache. The phone view shows number from the
		// intent, not the response, and the avatar comes through getHear. Both the success and
		// error paths close the data-loading dialog.
		try {
			JSONObject userPerson = new JSONObject(JSONString);

			// 名称
			oldusername=userPerson.getString("user_name");
			tv_name.setText(userPerson.getString("user_name"));
			// 电话号码
			tv_phone.setText(number);
			// 所在城市
			tv_city.setText(userPerson.getString("attribution"));
			// 性别
			tv_sex.setText(userPerson.getString("sex"));
			// 生日
			year = userPerson.getString("byear");
			month = userPerson.getString("bmonth");
			day = userPerson.getString("bday");

			String dateString = year.trim() + "-" + month.trim() + "-"
					+ day.trim();

			Log.i("lidi", "MyProfileActivity---dateString:" + dateString);

			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
				sdf.parse(dateString);
			} catch (Exception e) {
			}
			// The shown birthday is built from the raw parts, whatever the parse above produced.
			tv_birthday.setText(year + "年" + month + "月" + day + "日");

			Log.i("wh", "***********: " + userPerson.getString("physical"));

			// 健康--老人多种病的情况
			Log.i("qian", "--physical---" + userPerson.getString("physical"));
			tv_body.setText(userPerson.getString("physical"));
			// 家庭住址
			tv_homeadd.setText(userPerson.getString("dizhi"));
			// 微信帐号
			tv_weixin.setText(userPerson.getString("unique"));

			String hearpath = userPerson.getString("avatar_file");
			getHear(hearpath, iv_hear);
			stopGetDataProgress();// 关闭数据加载进度条

		} catch (JSONException e) {
			stopGetDataProgress();// 关闭数据加载进度条
			e.printStackTrace();
		}

	}

	/**
	 * 设置头像
	 * 
	 * @param hearPath
	 * @param iv_userhear
	 */
	private void getHear(String hearPath, ImageView iv_userhear) {
		// Builds the local avatar path and decodes it, but the view is filled only by
		// LoadImage.downLoad from hearPath.
		String path = "/sdcard/oldman/myHead/";
		String pathPlay = path + number;
		@SuppressWarnings("unused")
		Bitmap bitmap2 = BitmapFactory.decodeFile(pathPlay + "/"
				+ "head.jpg");
		// 下载图片
		LoadImage loadImage = new LoadImage(this, iv_userhear);
		loadImage.downLoad(hearPath);
	}
	
	/**
	 * Set when the head row is tapped and cleared to null by closePopwindow.
	 */
	private PopWindowPersonalInformation PopWinbdow;
	/**
	 * popwindow点击事件
	 */
	public class Poponclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Request code 1 is the album pick and 2 is the camera; onActivityResult sends both to
			// cropPhoto.
			case R.id.information_pop_ablum:
				Intent intent = new Intent(Intent.ACTION_PICK, null); 
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	            startActivityForResult(intent, 1);
	            closePopwindow();
				break;
			case R.id.information_pop_phto:
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
				// The camera writes the full photo to head.jpg at the external storage root. Case
				// 2 of onActivityResult reads that same file back.
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intent2, 2);// 采用ForResult打开  	
				closePopwindow();
				break;
			case R.id.information_pop_cancal:
				closePopwindow();
				break;
			}
			
		}
		
	}
	/**
	 * 关闭popWindow
	 */
	private void closePopwindow() {
		// Setting the field to null after dismiss makes a second call a no-op. The popup closes
		// itself after every button, including cancel.
		if (PopWinbdow != null && PopWinbdow.isShowing()) {
			PopWinbdow.dismiss();
			PopWinbdow = null;
		}
	}
	
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {       
	    // Codes form a chain: 1 or 2 starts cropPhoto, which returns under 3 with the cropped
	    // bitmap that setPicToView saves and uploads.
	    switch (requestCode) {           
	    case 1:               
	        if (resultCode == RESULT_OK) {                   
	            cropPhoto(data.getData());// 裁剪图片               
	        }               
	        break;           
	    case 2:               
	        if (resultCode == RESULT_OK) {                   
	            File temp = new File(Environment.getExternalStorageDirectory()                            
	                    + "/head.jpg");                 
	            cropPhoto(Uri.fromFile(temp));// 裁剪图片             
	        }              
	        break;          
	    case 3:               
	        if (data != null) {                   
	            // The cropped bitmap arrives inline under the "data" extra because cropPhoto asks
	            // for return-data.
	            head = data.getExtras().getParcelable("data");                    
	            if (head != null) {                       
	                setPicToView(head);// 保存在SD卡中                   
	            }               
	        }               
	        break;           
	    default:               
	        break;           
	    }           
	}
	
	private Bitmap head;// 头像Bitmap     
	/**      
	 * 裁剪图片      
	 */   
	public void cropPhoto(Uri uri) {       
	    // Requests a square 1:1 crop scaled to 150 by 150 pixels, returned as a bitmap in the
	    // result intent rather than as a file. The result comes back under code 3.
	    Intent intent = new Intent("com.android.camera.action.CROP");       
	    intent.setDataAndType(uri, "image/*");        // 设置裁剪        
	    intent.putExtra("crop", "true");        // aspectX aspectY 是宽高的比例       
	    intent.putExtra("aspectX", 1);       
	    intent.putExtra("aspectY", 1);        // outputX outputY 是裁剪图片宽高      
	    intent.putExtra("outputX", 150);     
	    intent.putExtra("outputY", 150);        
	    intent.putExtra("return-data", true);      
	    startActivityForResult(intent, 3);// 跳转到图片裁剪Activity 
	}
	
	/**
	 * Writes the bitmap to headPath/head.jpg the same way setPicToView does, but never uploads it.
	 * Nothing is written when external storage is not mounted.
	 */
	public void saveAvatar(Bitmap mBitmap) {        // 判断sdcard是否挂载        
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//创建保存的目录 
			
			FileOutputStream fOut = null;           
			File file=new File(headPath);		
			// Creates headPath and any missing parents. The return value is ignored, so an
			// existing directory is fine.
			file.mkdirs();
			String fileName = headPath + "/head.jpg";           
			try {                
				fOut = new FileOutputStream(fileName);           
				// JPEG at quality 100. On FileNotFoundException the stream stays null and the
				// finally block skips the close.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);           
			} catch (FileNotFoundException e) {               
				e.printStackTrace();           
			} finally {
				if (fOut != null) {
					try {                
						fOut.flush();           
						fOut.close();           
					} catch (IOException e) {               
						e.printStackTrace();          
					}
				}
			}         
		}      
	}
	
	private void setPicToView(Bitmap mBitmap) {        // 判断sdcard是否挂载        
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//创建保存的目录 
			
			FileOutputStream fOut = null;           
			File file=new File(headPath);		
			file.mkdirs();
			String fileName = headPath + "/head.jpg";           
			try {                
				fOut = new FileOutputStream(fileName);           
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);           
			} catch (FileNotFoundException e) {               
				e.printStackTrace();           
			} finally {
				if (fOut != null) {
					try {                
						fOut.flush();           
						fOut.close();           
					} catch (IOException e) {               
						e.printStackTrace();          
					}
				}
			}         
			// Uploads only after the finally block has flushed and closed the stream, so the file
			// on disk is complete. Nothing is uploaded when storage is not mounted.
			doUploadImageHead(fileName);
		}      
	} 
	
	public void doUploadSuccess() {
		// Posted to the UI thread so the custom toast can be built no matter which thread calls
		// this.
		runOnUiThread(new Runnable() {
			public void run() {
				showCustomToast("更新成功");
			}
		});
	}

	public void doUploadFailure() {
		runOnUiThread(new Runnable() {
			public void run() {
				showCustomToast("更新失败");
			}
		});
	}

	/**
	 * Set at declaration, before onCreate runs, which lets onCreate build headPath from it.
	 */
	private String path = "/sdcard/oldman/myHead/";

	/**
	 * 上传头像
	 */
	public void doUploadImageHead(String headPath) {
		// The headPath parameter shadows the field of the same name. The progress dialog opened
		// here is dismissed by both callbacks.
		startPropressDialog();

		String uploadUrl = Constant.URI_UPDATEAV;
		// A 50000 ms timeout, ten times the profile fetch, because this request carries the image
		// file.
		HttpUtils http = new HttpUtils(50000);

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", number);
		params.addBodyParameter("user_pwd", pwd);
		File file = new File(headPath);
		// Posted as a file part named avatar_file, next to user_name and user_pwd.
		params.addBodyParameter("avatar_file", file);

		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.i("err " + arg1);
						progressDialog.dismiss();
						doUploadFailure();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.i("c " + current + " t " + total);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.i("success");
						LogUtils.i("asd " + arg0.result);
						progressDialog.dismiss();
						// The success toast depends only on the transport succeeding. The body is
						// parsed afterwards, and a JSON error there is only logged.
						doUploadSuccess();
						JSONObject jo;
						try {
							jo = new JSONObject(arg0.result);
							LogUtils.i("uri " + jo.getString("middle_url"));
							ImageUtil.deletePic(jo.getString("middle_url"));
							// The preview is decoded from the local file at 80 by 80, not
							// downloaded from the server's URL.
							iv_hear.setImageBitmap(ImageUtil.convertToBitmap(
									headPath, 80, 80));
							// 上传成功

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 在后台上传头像
	 */
	public class upload extends AsyncTask<Void, Void, Void> {
		String fileName;
		String uploadUrl;

		public upload(String uploadUrl, String fileName) {
			this.uploadUrl = uploadUrl;
			this.fileName = fileName;
		}

		@SuppressWarnings("unused")
		@Override
		protected Void doInBackground(Void... arg0) {
			UpHead upHead1 = new UpHead(uploadUrl, fileName, progressDialog);
			return null;
		}
	}
	
	/**
	 * 自定义Toast
	 */
	public void showCustomToast(String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_toast,
				null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg); // 动态给toast赋值
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		// 这里设置它在前端显示的位置,如果不设置的话默认是在底部的
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	private AlertDialog updateDialog;
	/**
	 * 显示更新中的对话框
	 */
	public void showUpdateDialog111(){	
		updateDialog = new AlertDialog.Builder(this).create();
		updateDialog.show();
		updateDialog.getWindow().setContentView(R.layout.dialog_update);
	}
}
