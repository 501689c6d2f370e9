/*
 * Lets the user edit their name and send it to the server. The current name, password and phone
 * number arrive as intent extras: the name prefills the text field, and the other two build the
 * query string of the update URL. Saving a non-empty name shows a progress dialog and queues a
 * Volley POST whose body holds only the new name. The response callbacks close the dialog and post
 * 0 or 1 to a Handler, which shows a toast through MyProfileActivity.instance.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来修改用户姓名的界面
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_return;
    private Button bt_save;
    private EditText et_name;
    private RequestQueue mQueue;
    /**
     * Filled from intent extras in onCreate, which reads getExtras directly, so the caller must
     * start this screen with a bundle.
     */
    private String username,pwd,number;
    /**
     * A new dialog is created by each startPropressDialog call and dismissed in both Volley
     * callbacks.
     */
    public AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modifyname);
        suoffline.play(getResources().getString(R.string.modifyname));
        Bundle bundle=getIntent().getExtras();
        username=bundle.getString("username");
        pwd=bundle.getString("password");
        number=bundle.getString("phonenumber");
        Log.i("wh","----名字--"+username+
                "电话"+number);

        //初始化Volley请求类
        mQueue= Volley.newRequestQueue(this);

        activities.add(this);
        initView();
    }

    private void initView(){
        bt_save=(Button) findViewById(R.id.modifyname_bt_save);
        bt_save.setOnClickListener(this);

        ll_return=(LinearLayout)findViewById(R.id.modifyname_return);
        ll_return.setOnClickListener(this);

        et_name=(EditText) findViewById(R.id.modifyname_edit);
        et_name.setText(username);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.modifyname_return:
                ModifyNameActivity.this.finish();
                break;
            case R.id.modifyname_bt_save:
                String tempname=et_name.getText().toString();
                // Only the exact empty string is rejected; a name made only of spaces passes and
                // is sent.
                if(tempname.equals("")){
                    Toast.makeText(this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    startPropressDialog();
                    sendDate(tempname);
                }
                break;
        }
    }

    //上传修改的名字
    public void sendDate (final String name){
        // The credentials go in the URL query built by TextUtil.userQuery, while the new name
        // travels in the POST body from getParams.
        String url = Constant.URI_USERUPDATE+TextUtil.userQuery(number, pwd);

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            // contains("1") accepts any status string with the character 1 in it,
                            // for example "1" or "10". On success, message 0 is posted and the
                            // activity finishes; the toast goes through
                            // MyProfileActivity.instance, not this screen.
                            if(object.getString("status").contains("1")){
                                handler.sendEmptyMessage(0);
                                ModifyNameActivity.this.finish();
                            }
                            else{
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }

                    }
                }, new Response.ErrorListener()   {
            @Override
            public void onErrorResponse(VolleyError error) {   //这里绑定从服务器获取数据异常的监听器
                progressDialog.dismiss();
                handler.sendEmptyMessage(1);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes the map from getParams as the POST body, so user_name is the
                // only body field.
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("user_name",name);
                return map;
            }
        };
        mQueue.add(request);
    }



    public void startPropressDialog() {
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.show();
        // The custom layout is set on the dialog's window after show(), replacing the default
        // dialog content.
        progressDialog.getWindow().setContentView(R.layout.dialog_update);
    }


    /**
     * Message 0 means success and any other value means failure. Both toasts go through the static
     * MyProfileActivity.instance, so that activity must exist when a response arrives.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                MyProfileActivity.instance.showCustomToast("更新成功");
            }
            else{
                MyProfileActivity.instance.showCustomToast("更新失败");
            }
        };
    };


}
