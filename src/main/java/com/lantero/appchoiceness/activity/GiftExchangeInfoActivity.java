/*
 * Shows one gift passed in the intent as "giftInfo" and lets the user exchange gold for it.
 * initData fills the views found by initLayout and sets the bottom button from the gift's status:
 * -1 not enough gold, 0 available, 1 already exchanged. Only status 0 wires a click to
 * exchangeSubmit. That method POSTs the gift id with stored credentials, saves the returned gold
 * balance, and updates the same button from the returned status.
 */
package com.lantero.appchoiceness.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.GiftInfo;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

//用户兑换礼品页面
public class GiftExchangeInfoActivity extends BaseActivity
{

    private ImageView mImage;
    private TextView mTitle;
    private TextView mGold;
    private TextView mSurplus;
    private TextView mPrizeState;
    private TextView mBottomBtn;
    private GiftInfo mGiftInfo;
    private UserInfoSp sp;
    /**
     * Kept so the network callback can build its AlertDialog with this activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_exchange_info);
        context = this;
        // initLayout must run before initData, which writes into the views it looks up.
        initLayout();
        suoffline.play(getResources().getString(R.string.giftExchange));
        initData();
    }

    // 兑换提交地址
    private String eSubmitUrl = Constant.URI_EXCHANGESUBMIT;

    /**
     * tv is the button that was clicked; its text, background and clickability follow the reply.
     */
    private void exchangeSubmit(GiftInfo giftInfo, final TextView tv)
    {
        // No timeout argument, unlike the list screens.
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams eParams = new RequestParams();
        eParams.addBodyParameter("source", "3");
        eParams.addBodyParameter("id", giftInfo.id);
        eParams.addBodyParameter("user_name", sp.getUname());
        eParams.addBodyParameter("user_pwd", sp.getUserPassword());

        mHttpUtils.send(HttpRequest.HttpMethod.POST, eSubmitUrl, eParams, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException arg0, String arg1)
            {
                Log.i("GiftExchange", "MyGoldExchange..兑换按钮请求失败！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> eResult)
            {
                try
                {
                    JSONObject jsob = new JSONObject(eResult.result);
                    int mStatus = jsob.getInt("status");
                    // The balance is saved before the status branch, so it updates for any status;
                    // a missing "status" or "gold" key throws and no dialog is shown.
                    sp.setUserGold(jsob.getString("gold"));
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
                    // A status below -1 matches no branch, so no dialog appears and the button
                    // stays as it was.
                    if(mStatus == 0)
                    {
                        mDialog.setMessage("兑换失败");
                        mDialog.show();
                        // 当mStatus==0时，表示兑换失败
                        tv.setClickable(true);
                        tv.setBackgroundResource(R.drawable.selector_green_gray2);
                        tv.setText("马上兑换");
                    }
                    else if(mStatus > 0)
                    {
                        mDialog.setMessage("兑换成功");
                        mDialog.show();
                        // 当mStatus>0时，表示兑换成功
                        tv.setClickable(false);
                        tv.setBackgroundResource(R.drawable.grayrectcirmin);
                        tv.setText("兑换成功");
                    }
                    else if(mStatus == -1)
                    {
                        mDialog.setMessage("金币余额不足");
                        mDialog.show();
                        tv.setClickable(false);
                        tv.setBackgroundResource(R.drawable.grayrectcirmin);
                        tv.setText("金币不足");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // 初始化数据
    public void initData()
    {
        sp = UserInfoSp.getInstance(context);
        // Requires the "giftInfo" extra; its status must be a numeric string for parseInt below.
        mGiftInfo = (GiftInfo) getIntent().getExtras().get("giftInfo");
        ImageUtil.setImageLoader(mGiftInfo.img, mImage);
        mTitle.setText(mGiftInfo.name);
        mGold.setText(mGiftInfo.coin);
        mSurplus.setText(mGiftInfo.num);
        mPrizeState.setText(mGiftInfo.description);
        // A status other than -1, 0 or 1 leaves the button in its layout default.
        switch (Integer.parseInt(mGiftInfo.status))
        {
            case -1:// 金币不足
                mBottomBtn.setClickable(false);
                mBottomBtn.setText("金币余额不足");
                mBottomBtn.setBackgroundResource(R.color.red);
                mBottomBtn.setTextColor(Color.WHITE);
                break;
            case 0:
                mBottomBtn.setClickable(true);
                mBottomBtn.setText("马上兑换");
                mBottomBtn.setBackgroundResource(R.drawable.selector_green_gray2);
                mBottomBtn.setTextColor(Color.WHITE);
                // Only this case attaches a listener, so the other states can never submit.
                mBottomBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // v is mBottomBtn itself, passed on so the reply can restyle it.
                        exchangeSubmit(mGiftInfo, (TextView) v);
                    }
                });
                break;
            case 1:// 兑换成功
                mBottomBtn.setClickable(false);
                mBottomBtn.setText("兑换成功");
                mBottomBtn.setBackgroundResource(R.color.gray);
                mBottomBtn.setTextColor(Color.WHITE);
                break;
        }
    }

    // 初始化控件
    public void initLayout()
    {
        ((TextView) findViewById(R.id.title)).setText("礼品兑换");
        ((TextView) findViewById(R.id.tv_setting)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_item)).setVisibility(View.GONE);

        mImage = (ImageView) findViewById(R.id.iv_appIcon_item);
        mTitle = (TextView) findViewById(R.id.tv_title_item);
        mGold = (TextView) findViewById(R.id.tv_need_item);
        mSurplus = (TextView) findViewById(R.id.tv_surplus_item);
        mPrizeState = (TextView) findViewById(R.id.giftExchange_PrizeState);
        mBottomBtn = (TextView) findViewById(R.id.giftExchange_BottomBtn);
    }
}
