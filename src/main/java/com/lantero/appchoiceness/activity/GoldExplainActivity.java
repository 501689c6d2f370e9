/*
 * Shows the gold-coin explanation screen: it sets the shared title bar text, hides the title bar's
 * right-hand button, and loads a bundled HTML page from the app's assets into a WebView with
 * JavaScript enabled.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

/**
 * 金币说明
 */
public class GoldExplainActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_explain);
        initLayout();
    }

    private void initLayout()
    {
    	((TextView)findViewById(R.id.title)).setText("我的金币");
    	((TextView)findViewById(R.id.tv_setting)).setVisibility(View.GONE);
    	    	
        WebView myWeb = (WebView)findViewById(R.id.goldExplain);
        String url = "file:///android_asset/MyGoldInfo.html";
        myWeb.getSettings().setJavaScriptEnabled(true);
        myWeb.loadUrl(url);
        // Loading the URL in the same view and returning true keeps links clicked inside the page
        // in this WebView instead of passing them to another app.
        myWeb.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 应用程序内显示
                view.loadUrl(url);
                return true;
            }
        });

    }


}
