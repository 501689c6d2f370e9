/*
 * Checks an SMS code for a phone number by posting both with Volley. When the reply's status is
 * "1", it saves the number in the "config" preferences and sends a message to `handler`, which
 * starts `RegisterActivity`'s timer and stores the number in `UserInfoSp`. `doInBackground` only
 * queues the request and returns. `showDialog_Layout` builds a prompt that can't be dismissed by
 * back or an outside touch, and whose buttons do nothing beyond closing it.
 */
package com.lantero.appchoiceness.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantero.appchoiceness.activity.RegisterActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsRegisterTask extends AsyncTask<Void, Void, Void> {
	protected static final String TAG = "SmsRegisterTask";
	private Context context;
	private String number;
	private String smscode;
	private UserInfoSp sp;

	public SmsRegisterTask(Context context, String number, String smscode) {
		this.context = context;
		this.number = number;
		this.smscode = smscode;
		sp = UserInfoSp.getInstance(context);
	}

	@Override
	protected Void doInBackground(Void... args) {
		RequestQueue queue = Volley.newRequestQueue(context);
		StringRequest requestStr = new StringRequest(Method.POST,
				Constant.URI_APPVOICECODE, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("qian", "---response---" + response);
						String status;
						try {
							// `optString` turns a numeric status into text, so both 1 and "1"
							// pass. A missing field or unparseable reply leaves "", which fails
							// the check silently.
							status = new JSONObject(response).optString("status");
						} catch (JSONException e) {
							status = "";
						}
						if (status.equals("1")) {
							// 发送Handler消息
							Log.i("test", "-----这里来了吗");
							SharedPreferences mySharedPreferences = context
									.getSharedPreferences("config", Context.MODE_PRIVATE);

							SharedPreferences.Editor editor = mySharedPreferences
									.edit();

							editor.putString("phoneNumber", number);
							editor.commit();
							Log.i("test", "-----这里来了吗？----");
							// The UI work is handed to `handler`, which was created when this task
							// was constructed and so runs on that thread's looper.
							handler.sendEmptyMessage(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure is only logged. The timer doesn't start and no number is
						// saved.
						Log.i("qian", "访问失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", number);
				map.put("verifyCode", smscode);
				return map;
			}
		};
		// The timeout is 20 seconds with zero retries, so a slow reply fails once and the code
		// isn't posted again.
		requestStr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
		queue.add(requestStr);
		return null;
	}

	// 验证成功后开始计时并保存手机号
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// `RegisterActivity.intance` must be set by the time the message arrives, or this call
			// throws.
			RegisterActivity.intance.gettime();
			sp.setUserPhone(number);
		}
	};

	public void showDialog_Layout() {
		LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back and outside touches can't dismiss the dialog. Only the two buttons close it.
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.create().show();
	}
}
