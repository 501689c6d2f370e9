/*
 * Logs a user in by posting the number and password with Volley. On a success status it copies the
 * returned user fields into `UserInfoSp`. `doInBackground` only queues the request. The reply
 * arrives later through the listener, which logs its "msg" field and passes the raw text to
 * `parseJSONString`. Status 0 shows a toast and opens `RegisterActivity`, and any other status
 * shows a failure toast.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.activity.RegisterActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalLoginTask extends AsyncTask<String, Void, Void> {
	protected static final String TAG = "LoginTask";
	private Context context;
	private String number;
	private String password;
	private UserInfoSp sp;

	public NormalLoginTask(Context context, String number, String password) {
		this.context = context;
		this.number = number;
		this.password = password;
		sp = UserInfoSp.getInstance(context);
	}

	@Override
	protected Void doInBackground(String... args) {
		// A new queue is made for each run. The method returns as soon as the request is queued,
		// so the task's background work ends before any reply arrives.
		RequestQueue queue = Volley.newRequestQueue(context);

		// 正常登陆
		String url = "http://www.elderapp.example/index.php?ctl=app&act=applogin_info";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("jj", "++++++正常登陆数据+++++" + response.toString());
						JSONObject obj;
						try {
							obj = new JSONObject(response.toString());
							// This lookup only logs. A missing "msg" or bad JSON is printed, and
							// parsing still goes on below.
							LogUtils.i("" + obj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						parseJSONString(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure is only printed. No toast is shown and no stored value
						// changes.
						System.out.println("登陆失败,请稍后再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_name", number);
				params.put("user_pwd", password);
				return params;
			}
		};
		queue.add(request);
		return null;
	}

	public void parseJSONString(String JSONString) {
		try {
			JSONObject person = new JSONObject(JSONString);
			// Status 1 means success. The phone and the login and register flags are written
			// first, so if a later user field is missing, the JSONException leaves those three set
			// and the remaining fields unwritten.
			if (person.getInt("status") == 1) {
				JSONObject userPerson = person.getJSONObject("user");
				// The stored phone is the number the user typed, not a field from the reply.
				sp.setUserPhone(number);
				sp.setIsLogin(true);
				sp.setIsRegister(true);

				String uname = userPerson.getString("user_name");
				sp.setUname(uname);

				String pwd = userPerson.getString("user_pwd");
				sp.setUserPassword(pwd);

				String gold = userPerson.getString("gold");
				sp.setUserGold(gold);

				String byear = userPerson.getString("byear");
				sp.setUserByear(byear);

				String bmonth = userPerson.getString("bmonth");
				sp.setUserBmonth(bmonth);

				String bday = userPerson.getString("bday");
				sp.setUserBday(bday);

				String uid = userPerson.getString("id");
				sp.setUserId(uid);

				String age = userPerson.getString("age");
				sp.setUserAge(age);

				String physical = userPerson.getString("physical");
				sp.setUserPhysical(physical);

				String dizhi = userPerson.getString("dizhi");
				sp.setUserDizhi(dizhi);

				String avatar = userPerson.getString("avatar_file");
				sp.setUserAvatar(avatar);

				Log.i("jj", "***********正常登陆**********");
			} else if (person.getInt("status") == 0) {
				Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
				// The "tag" and "islucky" extras are what `RegisterActivity` receives when the
				// password is rejected.
				context.startActivity(new Intent(context,
						RegisterActivity.class).putExtra("tag", true)
						.putExtra("islucky", false));
			} else {
				Log.i("wh", "失败" + person.getInt("status"));

				Toast.makeText(context, "获取信息失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
