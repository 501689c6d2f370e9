/*
 * Shows a user ranking list fetched by HTTP GET from a fixed URL with "&order=1" appended, parsed
 * as a JSON array and shown in a pull-to-refresh XListView. Three views take turns: a loading
 * view, an error view whose button either opens network settings or closes the screen, and the
 * list itself; refresh and the request callbacks switch between them. onCreate must run initLayout
 * first, since it sets the context and the status views that initData, refresh and the callbacks
 * use. Each row shows an avatar, gold amount and user name, and the first ten rows also get a
 * position badge.
 */
package com.lantero.appchoiceness.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;
import com.lantero.appchoiceness.util.NetworkDetector;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankingsActivity extends BaseActivity {

    private XListView rankingsList;
    /**
     * Gets "&order=1" appended once in initData; each new activity starts again from the constant.
     */
    private String rankingsUrl = Constant.URI_USERRANKINGS;
    /**
     * Replaced by each successful response; the adapter reads this field directly, so
     * notifyDataSetChanged is enough to show new data.
     */
    private JSONArray rankingsArray;
    /**
     * Badge drawables for the first ten positions, indexed by row position.
     */
    private int[] rankingsTag;
    private BaseAdapter ranAdapter;
    private Context context;
    private TextView tv_refresh;
    private TextView tv_setnetwork;
    private View ll_refresh;
    private View ll_wantcry;
    private TextView tv_badmsg;
    private View.OnClickListener setNetWorkListener;
    private View.OnClickListener cancelListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylistview);
        activities.add(this);
        initLayout();
        initData();
        refresh();
    }

    private void refresh() {
        // Starts from the loading view; without a network it goes straight to the error view with
        // a button that opens network settings, and no request is sent.
        ll_wantcry.setVisibility(View.GONE);
        rankingsList.setVisibility(View.GONE);
        ll_refresh.setVisibility(View.VISIBLE);
        if (!NetworkDetector.detect(this)) {
            ll_wantcry.setVisibility(View.VISIBLE);
            rankingsList.setVisibility(View.GONE);
            ll_refresh.setVisibility(View.GONE);
            tv_setnetwork.setText(getResources().getString(R.string.net_set));
            tv_badmsg.setText(getResources().getString(R.string.net_problem));
            tv_setnetwork.setOnClickListener(setNetWorkListener);
        } else {
            getHttpUtilsRankings();
        }
    }

    private void initData() {
        rankingsUrl += "&order=1";
        rankingsList = (XListView) findViewById(R.id.activitylistview);
        rankingsList.setBackgroundColor(Color.rgb(225, 225, 225));
        // Four times the current divider height, e.g. 1 px becomes 4 px.
        rankingsList.setDividerHeight(rankingsList.getDividerHeight() * 4);
        findViewById(R.id.rankings_link).setVisibility(View.VISIBLE);
        rankingsList.setFooterDividersEnabled(true);
        rankingsList.setHeaderDividersEnabled(true);
        // This later call sets the background that shows, replacing the grey set above.
        rankingsList.setBackgroundColor(Color.WHITE);
        rankingsTag = new int[]{R.drawable.rankings1,
                R.drawable.rankings2, R.drawable.rankings3,
                R.drawable.rankings4, R.drawable.rankings5,
                R.drawable.rankings6, R.drawable.rankings7,
                R.drawable.rankings8, R.drawable.rankings9,
                R.drawable.rankings10};
        // Only pull-down refresh is on; loading more is off, so onLoadMore stays empty.
        rankingsList.setPullLoadEnable(false);
        rankingsList.setPullRefreshEnable(true);
        rankingsList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-down refresh sends the request directly, without refresh()'s network check
                // or loading view; failures still show the error view.
                getHttpUtilsRankings();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    public void getHttpUtilsRankings() {
        HttpUtils hHttpUtils = new HttpUtils();
        hHttpUtils.send(HttpRequest.HttpMethod.GET, rankingsUrl,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The error view here gets a back button that finishes the activity,
                        // unlike the settings button that refresh() sets when no network is found.
                        Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
                        ll_wantcry.setVisibility(View.VISIBLE);
                        rankingsList.setVisibility(View.GONE);
                        ll_refresh.setVisibility(View.GONE);
                        tv_badmsg.setText(getResources().getString(R.string.net_notgood));
                        tv_setnetwork.setText(getResources().getString(R.string.net_back));
                        tv_setnetwork.setOnClickListener(cancelListener);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> exResult) {
                        String result = exResult.result;
                        Log.i("ranklog", "HistorDetail.result=" + result);
                        try {
                            // The response must be a JSON array. If parsing fails, the pull-down
                            // header ends and the error view is shown as for a failed request.
                            rankingsArray = new JSONArray(result);
                            // The adapter is created on the first successful response only; later
                            // responses reuse it, since it reads the replaced rankingsArray field.
                            if (rankingsList.getAdapter() != null) {
                                ranAdapter.notifyDataSetChanged();
                            } else {
                                ranAdapter = new RankingsAdapter();
                                rankingsList.setAdapter(ranAdapter);
                            }
                            ll_wantcry.setVisibility(View.GONE);
                            rankingsList.setVisibility(View.VISIBLE);
                            ll_refresh.setVisibility(View.GONE);
                            // Ends both pull states so the header stops spinning after a pull-down
                            // refresh.
                            rankingsList.stopLoadMore();
                            rankingsList.stopRefresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rankingsList.stopRefresh();
                            // The parse error goes to onFailure as an HttpException with code 0,
                            // and the raw body is passed as the message.
                            onFailure(new HttpException(0, e.getMessage()), result);
                        }
                    }
                });
    }

    public void initLayout() {
        // Both status views start hidden; refresh() decides which one to show.
        findViewById(R.id.include_net_wantcry).setVisibility(View.GONE);
        findViewById(R.id.include_net_refresh).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title))
                .setText(getResources().getString(R.string.rank));
        ((TextView) findViewById(R.id.tv_setting))
                .setVisibility(View.GONE);
        // Must be set before any request, since onFailure's toast and the adapter's inflate use
        // it.
        context = this;
        suoffline.play(getResources().getString(R.string.rank));

        ll_refresh = findViewById(R.id.include_net_refresh);
        ll_wantcry = findViewById(R.id.include_net_wantcry);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_setnetwork = (TextView) findViewById(R.id.tv_setnetwork);
        tv_badmsg = (TextView) findViewById(R.id.tv_badmsg);
        // Retry reruns refresh(), including its network check and loading view.
        tv_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        setNetWorkListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkDetector.openNetWorkSettingActivity(RankingsActivity.this);
            }
        };
        cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        };
    }

    /**
     * Holds a row's child views in the row's tag so findViewById runs only when a row is inflated.
     */
    class RankingsHoldView {
        ImageView appIconItem;
        TextView goldItem;
        TextView titleItem;
        ImageView tagItem;
    }

    class RankingsAdapter extends BaseAdapter {
        /**
         * Shared by every getView call and reassigned from the row at the start of each call, so
         * it points at the row being bound.
         */
        RankingsHoldView mRankingsHoldView;

        @Override
        public int getCount() {
            // 0 when no response has arrived yet (null) or the array is empty, otherwise the array
            // length.
            return (rankingsArray == null || rankingsArray.length() == 0) ? 0 : rankingsArray
                    .length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final JSONObject jo = rankingsArray.getJSONObject(position);
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.itemrankings, null);
                    mRankingsHoldView = new RankingsHoldView();
                    mRankingsHoldView.appIconItem = (ImageView) convertView
                            .findViewById(R.id.iv_appIcon_item);
                    mRankingsHoldView.goldItem = (TextView) convertView
                            .findViewById(R.id.tv_gold_item);
                    mRankingsHoldView.titleItem = (TextView) convertView
                            .findViewById(R.id.tv_title_item);
                    mRankingsHoldView.tagItem = (ImageView) convertView
                            .findViewById(R.id.item_ranking_tag);
                    convertView.setTag(mRankingsHoldView);
                } else {
                    mRankingsHoldView = (RankingsHoldView) convertView.getTag();
                }
                // The badge is hidden first because recycled rows may carry one from an earlier
                // position; positions 0–9 then show rankings1–rankings10, and position 10 onward
                // shows none.
                mRankingsHoldView.tagItem.setVisibility(View.GONE);
                if (position < rankingsTag.length) {
                    mRankingsHoldView.tagItem.setImageResource(rankingsTag[position]);
                    mRankingsHoldView.tagItem.setVisibility(View.VISIBLE);
                }
                // Reads "avatar_file", "gold" and "user_name" in that order; a missing key stops
                // binding at that field and is only printed.
                ImageUtil.setImageLoader(jo.getString("avatar_file"), mRankingsHoldView.appIconItem);
                mRankingsHoldView.goldItem.setText(jo.getString("gold"));
                mRankingsHoldView.titleItem.setText(jo.getString("user_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
