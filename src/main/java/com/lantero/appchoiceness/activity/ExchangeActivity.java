/*
 * Lists gold exchange items fetched by one POST to Constant.URI_USERMARK carrying the stored user
 * name and password. A reply that parses as a JSON object opens a loading dialog with the
 * gold-not-enough text. A reply that parses as an array replaces array and notifies the
 * ExchangeAdapter. Views are bound through ViewUtils.inject on the inflated view, which must
 * happen before initView touches them.
 */
package com.lantero.appchoiceness.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.ExchangeAdapter;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.view.TipsDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//金币兑换页面
@SuppressLint("InflateParams")
public class ExchangeActivity extends BaseActivity
{

    @ViewInject(R.id.tv_setting)
    TextView tv_setting;
    @ViewInject(R.id.title)
    TextView tv_title;
    @ViewInject(R.id.lv_exchange)
    ListView lv_exchange;

    private ExchangeAdapter adapter;
    public JSONArray array;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.exchange_activity, null);
        // Fills the @ViewInject fields from the inflated view; before this they are null.
        ViewUtils.inject(this, view);
        setContentView(view);
        activities.add(this);
        // initView runs first so adapter exists when onSuccess calls notifyDataSetChanged.
        initView();
        initDataFromServ();
    }

    private void initDataFromServ()
    {
        RequestParams params = new RequestParams();
        // Fixed numeric values are sent as strings.
        params.addBodyParameter("source", String.valueOf(3));
        params.addBodyParameter("action", String.valueOf(10));
        params.addBodyParameter("limit", String.valueOf(0));
        params.addBodyParameter("user_name", UserInfoSp.getInstance(this).getUname());
        params.addBodyParameter("user_pwd", UserInfoSp.getInstance(this).getUserPassword());
        HttpUtils http = new HttpUtils(5000);
        http.send(HttpRequest.HttpMethod.POST, Constant.URI_USERMARK, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                // Failure is only logged; the list stays empty.
                Log.w("onFailure", arg1);
                Log.w("onFailure", arg0.getMessage());
            }

            @Override
            public void onSuccess(ResponseInfo<String> json)
            {
                Log.w("onSuccess", json.result.toString());
                JSONObject object = null;
                TipsDialog tipsDialog = new TipsDialog();
                try
                {
                    // The dialog line is reached only if the body parsed as an object; otherwise
                    // object stays null.
                    object = new JSONObject(json.result);
                    tipsDialog.loadingDialog(ExchangeActivity.this,
                            getResources().getString(R.string.goldIsNotEnough));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // null means the body was not an object, so it is read as an array; if that also
                // fails, the list is left as it was.
                if(object == null)
                {
                    try
                    {
                        array = new JSONArray(json.result);
                        adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView()
    {
        tv_title.setText(getResources().getString(R.string.exchangeCenter));
        suoffline.play(getResources().getString(R.string.exchangeCenter));
        tv_setting.setVisibility(View.INVISIBLE);

        // An empty array keeps the field non-null before the response arrives.
        array = new JSONArray();
        adapter = new ExchangeAdapter(this);
        lv_exchange.setAdapter(adapter);
    }
}
