/*
 * Shows the user's money transaction history page by page in a pull-to-load list. onCreate
 * inflates the layout and injects the annotated views. initView then builds an empty adapter over
 * the shared mds list and wires the list listeners, and the first request asks for page 0. Each
 * successful response is parsed into MoneyDetail rows appended to mds, so the list grows as pages
 * load. Every load, whether it succeeds or fails, ends by stopping the list indicators and
 * restoring the recorded scroll offset.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.adapater.MoneyDetailAdapter;
import com.lantero.appchoiceness.bean.MoneyDetail;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细activity
 *
 */
public class TransactionDetailsActivity extends BaseActivity{


  @ViewInject(R.id.tv_setting)
  TextView tv_setting;
  @ViewInject(R.id.title)
  TextView tv_title;

  /**
   * Zero-based page sent to the server; only onLoadMore changes it, by one per call.
   */
  private int page = 0;//记录请求到第几页
  private MoneyDetailAdapter adapter;
  /**
   * Rows gathered across all loaded pages; the adapter is handed this same list.
   */
  private List<MoneyDetail> mds;
  private XListView lv_transaction_details;
  /**
   * Scroll offsets captured by the scroll listener and restored by stopLoadForXListView.
   */
  private int scrolledX;
  private int scrolledY;
  public JSONArray array;//表示一段json数据

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View view = View.inflate(this, R.layout.transaction_details, null);
    // Injection must come before initView, which reads tv_title and tv_setting.
    ViewUtils.inject(this,view);
    setContentView(view);

    activities.add(this);
    initView();
    initDataFromServ();




  }
  private void initDataFromServ() {
    RequestParams params = new RequestParams();
    params.addBodyParameter("source",String.valueOf(3));
    params.addBodyParameter("action","8,9,10");
    params.addBodyParameter("page",String.valueOf(page));//分页信息根据page动态改变
    params.addBodyParameter("user_name",UserInfoSp.getInstance(this).getUname());
    params.addBodyParameter("user_pwd",UserInfoSp.getInstance(this).getUserPassword());

    // xUtils takes this value as the connection timeout in milliseconds.
    HttpUtils http = new HttpUtils(5000);
    http.send(HttpRequest.HttpMethod.POST,
        Constant.URI_MoneyDetail,
        params,
        new RequestCallBack<String>() {
          @Override
          public void onFailure(HttpException error, String msg) {
            Log.w("onFailure",msg);
            Log.w("onFailure",error.getMessage());
            Toast.makeText(TransactionDetailsActivity.this,getResources().getString(R.string.net_notgood),Toast.LENGTH_SHORT).show();
            stopLoadForXListView();
          }
          @Override
          public void onSuccess(ResponseInfo<String> json) {
            Log.w("onSuccess",json.result.toString());
            // The server signals that no rows remain with this exact body; any other body is
            // parsed as a JSON array of rows.
            if (json.result.equals("{\"status\":-1}")) {//json返回空数据时
              Toast.makeText(TransactionDetailsActivity.this,getResources().getString(R.string.nomore),Toast.LENGTH_SHORT).show();
            } else {
              try {
                // A malformed body is dropped silently and the list stays as it was; the
                // indicators are still stopped below.
                array = new JSONArray(json.result);
                parseJsonToArrayList();
              } catch (JSONException e) {
              }
            }
            stopLoadForXListView();
          }
        });
  }

  private void parseJsonToArrayList() throws JSONException {
    // Appends rather than replaces: after pages 0 and 1 each return 10 rows, mds holds 20. A
    // missing field or a non-integer money throws out of the loop.
    for (int i=0;i<array.length();i++) {
      JSONObject object = array.getJSONObject(i);
      MoneyDetail md = new MoneyDetail();
      md.setImageUri(object.getString("img"));
      md.setLogInfo(object.getString("log_info"));
      md.setLogTime(object.getString("log_time"));
      md.setMoney(object.getInt("money"));
      mds.add(md);
    }
    adapter.setMds(mds);//给适配器数据源重新赋值
    adapter.notifyDataSetChanged();//通知XListView列表数据变化;
  }

  private void initView() {
    suoffline.play(getResources().getString(R.string.TransactionDetails));
    tv_title.setText(getResources().getString(R.string.TransactionDetails));
    tv_setting.setVisibility(View.INVISIBLE);

    // Starts as an empty array so it is never null before the first response.
    array = new JSONArray();
    adapter =  new MoneyDetailAdapter(this);
    mds = new ArrayList<MoneyDetail>();
    adapter.setMds(mds);

    lv_transaction_details = ((XListView)findViewById(R.id.lv_transaction_details));
    lv_transaction_details.setAdapter(adapter);

    lv_transaction_details.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        // Pulling down does not request again; it only ends the animation and stamps the refresh
        // time.
        stopLoadForXListView();
        lv_transaction_details.setRefreshTime(DateUtil.getSystemDisplayTime("MM月dd日"));
      }

      @Override
      public void onLoadMore() {
        // Incrementing before the request fetches the next page, so the first pull-up asks for
        // page 1.
        page++;
        initDataFromServ();
      }
    });
    lv_transaction_details.setPullLoadEnable(true);//设置支持上拉加载
    lv_transaction_details.setPullRefreshEnable(true);//设置支持下拉刷新

    lv_transaction_details.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Recorded on each scroll-state change so the position can be restored after the next
        // load.
        scrolledX = lv_transaction_details.getScrollX();//记录列表X轴坐标
        scrolledY = lv_transaction_details.getScrollY();//记录列表Y轴坐标
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
  }

  private void stopLoadForXListView() {
    lv_transaction_details.stopRefresh();
    lv_transaction_details.stopLoadMore();
    // Returns the list to the offset recorded at the last scroll-state change.
    lv_transaction_details.scrollTo(scrolledX, scrolledY);
  }

}
