/*
 * Logs a user in by posting their mobile number to the login endpoint through Volley, then stores
 * the returned profile in UserInfoSp. doInBackground only builds and queues the request and
 * returns at once. The reply arrives later through the Volley listener, which hands it to
 * parseJSONString. A status of 1 copies the user fields, then notifies RegisterActivity's static
 * instance and PublicSp. Status 0, any other status, or unparsable JSON each show a toast instead.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.RegisterActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, Void> {
	protected static final String TAG = "LoginTask";
	private boolean tag;
	private Context context;
	private UserInfoSp sp;
	private String number;// 用户电话号码 ;
	private boolean islucky = false;
	private String type;

	/**
	 * The number is captured here and read again both when the request body is built and when the
	 * login is saved. The UserInfoSp instance is fetched once from the context.
	 */
	public LoginTask(Context context, String number, boolean tag,
			boolean islucky, String type) {
		this.tag = tag;
		this.context = context;
		this.number = number;
		this.islucky = islucky;
		this.type = type;
		sp = UserInfoSp.getInstance(context);
	}

	@Override
	protected Void doInBackground(String... param) {
		// A new RequestQueue is created on every execution, so nothing is shared between login
		// attempts.
		final RequestQueue queue = Volley.newRequestQueue(context);
		StringRequest jor = new StringRequest(Method.POST,
				Constant.URI_LOGIN, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, "+++====" + response.toString());
						parseJSONString(response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("登陆失败,请稍后再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", number);
				map.put("code", context.getResources().getString(R.string.code));
				map.put("regfrom", "3");
				return map;
			}

		};
		queue.add(jor);
		return null;
	}

	public void parseJSONString(String JSONString) {

		try {
			JSONObject person = new JSONObject(JSONString);

			// Status 1 is success, 0 gets the wrong-password toast, and every other value falls to
			// the generic failure branch.
			if (person.getInt("status") == 1) {
				// If "user" is absent, the exception is thrown before anything is written, so the
				// stored login state is left untouched.
				JSONObject userPerson = person.getJSONObject("user");
				sp.setUserPhone(number);
				sp.setIsLogin(true);
				sp.setIsRegister(true);
			
				// Each getString throws when its key is missing. That stops the copy partway:
				// values already set, such as phone and login flags, stay written, and the catch
				// shows the failure toast.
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

				// Only group_id "1" and "4" map to a member label. Any other value leaves the
				// previously stored type unchanged.
				String typeOfMember = userPerson.getString("group_id");
				if (typeOfMember.equals("1")) {
					sp.setTypeOfMember("普通会员");
				} else if (typeOfMember.equals("4")) {
					sp.setTypeOfMember("黄金会员");
				}
				
				// This runs only after the profile is saved, so the activity sees the new login.
				RegisterActivity.intance.dismiss(userPerson.getString("user_name"),number);
				PublicSp.createPublicSp(context, number,userPerson.getString("user_pwd"));
				
				LogUtils.i("name "+ userPerson.getString("user_name"));

			} else if (person.getInt("status") == 0) {
				Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
			} else {
				Log.i("wh", "失败" + person.getInt("status"));
				Toast.makeText(context, "获取信息失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {

			e.printStackTrace();
			Toast.makeText(context, "获取信息失败", Toast.LENGTH_LONG).show();
		}

	}
}
