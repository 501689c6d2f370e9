/*
 * Shows a grid of app categories, filling it first from a SharedPreferences cache and then, when
 * the device is online, from a GET request whose JSON array replaces the grid contents and is
 * written back to the cache. Two cached strings are kept as a pair: the category list serialized
 * by TextUtil and the raw JSON array. The JSON entries supply the id and name passed to
 * AppListActivity when a cell is tapped, so both must stay in the same order. setViewVisibility
 * switches between an error layer, a loading layer and the grid, and both the back key and the
 * back button ask for confirmation before exiting.
 */
package com.lantero.appchoiceness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.ClassifyAdapter;
import com.lantero.appchoiceness.bean.Classify;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.TwoBtnTipsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classify_GV extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Cache file "indexCache" holds "classify" (the serialized list) and "classifyJson" (the raw
     * array); ed writes both keys in a single commit.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;
    private GridView mGridView;
    private ClassifyAdapter adapter;
    /**
     * Categories parsed from server responses; parseJsonToList appends to it, and onRestart reuses
     * it without a request when it is non-empty.
     */
    private List<Classify> list;
    /**
     * Categories read from the local cache; when offline its size decides whether the grid or the
     * error layer is shown.
     */
    private List<Classify> getDatalist;
    /**
     * JSON entries behind the grid positions; onItemClick reads id and name from
     * array.get(position), so it must line up with the list the adapter is showing.
     */
    private JSONArray array;
    private View include_net_wantcry;
    private View include_net_refresh_recommend;
    private TextView tv_refresh;
    private TextView tv_setnetwork;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_classify);
        activities.add(this);
        initView();
    }

    private void initView()
    {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.apptype));
        mGridView = (GridView) findViewById(R.id.gv_apprecommend);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        array = new JSONArray();
        list = new ArrayList<Classify>();
        getDatalist = new ArrayList<Classify>();

        sp = getSharedPreferences("indexCache", MODE_PRIVATE);
        ed = sp.edit();

        adapter = new ClassifyAdapter(this, mGridView);
        mGridView.setOnItemClickListener(this);

        include_net_wantcry = findViewById(R.id.include_net_wantcry);
        include_net_refresh_recommend = findViewById(R.id.include_net_refresh_recommend);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_refresh.setOnClickListener(this);
        tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
        tv_setnetwork.setOnClickListener(this);

        // The cache is loaded before any network call so the offline branch of loadMore can test
        // getDatalist.size().
        initDataFromLocal();
        loadMore();
    }

    private void loadMore()
    {
        // 如果有网
        if(NetworkDetector.detect(this))
        {
            // 联网，则显示从网络获取的数据，并把数据进行本地缓存
            initDataFromServ();
        }
        //如果无网络
        else
        {
            //本地缓存有数据：展示本地缓存数据
            if(getDatalist.size() > 0)
            {
                setViewVisibility(false, false, true);
            }
            //本地缓存无数据：展示点击屏幕刷新数据图层
            else
            {
                setViewVisibility(true, false, false);
            }
            // The toast appears in both offline cases, whether or not cached data is on screen.
            TextUtil.showCustomToast(this, getResources().getString(R.string.net_problem));
        }
    }

    /**
     * 解析本地缓存数据，并显示到视图中
     */
    private void initDataFromLocal()
    {
        // 取本地缓存，设置到适配器
        getDatalist = TextUtil.String2SceneList(sp.getString("classify", TextUtil.EMPTY_STR));
        // 点击分类时从array取id和名称，缓存的列表也要有对应的array
        try
        {
            // The default "[]" gives an empty array when nothing is cached; a malformed stored
            // string is only printed, and array keeps the empty instance from initView.
            array = new JSONArray(sp.getString("classifyJson", "[]"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // setAdapter is called only here; later refreshes swap the list and notify instead.
        adapter.setList(getDatalist);
        mGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置布局存在状态
     *
     * @param isCry
     *            是否刷新页面
     * @param isLoading
     *            是否加载动画
     * @param isShowList
     *            是否展示列表
     */
    private void setViewVisibility(boolean isCry, boolean isLoading, boolean isShowList)
    {
        // The three flags are independent; callers pass exactly one true, e.g. (false, true,
        // false) shows only the loading layer.
        if(isCry)
        {
            include_net_wantcry.setVisibility(View.VISIBLE);
        }
        else
        {
            include_net_wantcry.setVisibility(View.GONE);
        }
        // 如果isLoading为true，显示加载布局，否则隐藏
        if(isLoading)
        {
            include_net_refresh_recommend.setVisibility(View.VISIBLE);
        }
        else
        {
            include_net_refresh_recommend.setVisibility(View.GONE);
        }
        // 如果isShowList为true，则展示列表
        if(isShowList)
        {
            mGridView.setVisibility(View.VISIBLE);
        }
        else
        {
            mGridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        suoffline.play(getResources().getString(R.string.apptype));
    }

    /**
     * 联网获取数据
     */
    private void initDataFromServ()
    {
        // 5000 is passed to the HttpUtils constructor as its timeout in milliseconds.
        HttpUtils http = new HttpUtils(5000);
        http.send(HttpRequest.HttpMethod.GET, Constant.URI_APPTYPE, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                // 请求失败
                setViewVisibility(true, false, false);
                // Classify_GV.this is needed because plain this here is the anonymous callback.
                TextUtil.showCustomToast(Classify_GV.this, getResources()
                        .getString(R.string.net_problem));
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0)
            {
                JSONObject object = null;
                try
                {
                    // A body that parses as a JSON object is not a category list; for the expected
                    // array body this throws, leaving object null, which is the success path
                    // below.
                    object = new JSONObject(arg0.result);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if(object == null)
                {
                    try
                    {
                        // 服务器正确返回的Json串
                        parseJsonToList(arg0.result);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // 设置缓存数据
                    ed.putString("classify", TextUtil.SceneList2String(list)).putString("classifyJson", array.toString()).commit();
                    // 并初始化ListView
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    // 设置三个布局是否展示
                    setViewVisibility(false, false, true);
                }
                else
                {
                    // 返回的不是分类列表，同请求失败
                    onFailure(new HttpException(0, arg0.result), arg0.result);
                }
            }
        });
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Re-reads the cache so the offline branch below uses what was last stored.
        getDatalist = TextUtil.String2SceneList(sp.getString("classify", TextUtil.EMPTY_STR));
        // 如果手机有WIFI或者流量，从网络获取
        if(NetworkDetector.detect(this))
        {
            // 如果list中没有数据，从网络获取
            if(list.size() == 0)
            {
                // 显示自定义布局TipsLoding加载动画
                setViewVisibility(false, true, false);
                initDataFromServ();
            }
            // 如果list中有数据，直接从内存中取得数据
            else
            {
                // 初始化ListView
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                // 设置三个布局中的任何一个显示或隐藏
                setViewVisibility(false, false, true);
            }
        }
        // 无网络
        else
        {
            if(getDatalist.size() > 0)
            {
                // 用本地缓存初始化ListView
                adapter.setList(getDatalist);
                adapter.notifyDataSetChanged();
                // 设置三个布局中的任何一个显示或隐藏
                setViewVisibility(false, false, true);
            }
            // 网络瘫痪
            else
            {
                setViewVisibility(true, false, false);
                TextUtil.showCustomToast(
                        this,
                        getResources().getString(R.string.net_problem));
            }
        }
    }

    protected void parseJsonToList(String result) throws JSONException
    {
        // Each element must be an object with string keys "name" and "icon"; a missing key throws
        // and stops the loop with earlier entries already appended. Example:
        // [{"id":3,"name":"Games","icon":"a.png"}] appends one Classify named Games.
        array = new JSONArray(result);
        for(int i = 0; i < array.length(); i++)
        {
            JSONObject jo = (JSONObject) array.get(i);
            Classify cf = new Classify();
            cf.setName(jo.getString("name"));
            cf.setIconUri(jo.getString("icon"));
            list.add(cf);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_setting:
                ActivityUtils.to(this, SettingActivity.class);
                break;
            case R.id.tv_refresh:
                // 如果手机有网络，重新加载
                if(NetworkDetector.detect(this))
                {
                    // 展示自定义布局TipsLoding动画效果
                    setViewVisibility(false, true, false);
                    initDataFromServ();
                }
                // 无网络，显示自定义吐司
                else
                {
                    TextUtil.showCustomToast(
                            this,
                            getResources().getString(R.string.net_problem));
                }
                break;
            case R.id.tv_setnetwork:
                // 手机联网设置跳转
                NetworkDetector.openNetWorkSettingActivity(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Bundle data = new Bundle();
        try
        {
            // position indexes the JSON array directly, so tapping the third cell reads
            // array.get(2); a missing id or name is only printed and the activity still starts
            // with whatever extras were set.
            data.putInt("id", ((JSONObject) array.get(position)).getInt("id"));
            data.putString("name", ((JSONObject) array.get(position)).getString("name"));
            data.putBoolean("isShowSetting", false);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, AppListActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    private void showExitDialog()
    {
        // final so the listener below can dismiss this dialog.
        final TwoBtnTipsDialog dialog =
                new TwoBtnTipsDialog(this, R.style.Diy_Dialog, "确定退出软件吗？", "确定", "取消");
        dialog.setClickListener(new TwoBtnTipsDialog.ClickListenerInterface()
        {
            @Override
            public void doConfirm()
            {
                dialog.dismiss();
                exit();
            }

            @Override
            public void doCancel()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 limits the dialog to the first press of a held key; returning true
        // consumes the event so super does not close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void back(View v)
    {
        // The title-bar back button opens the same confirmation as the back key.
        showExitDialog();
    }
}
