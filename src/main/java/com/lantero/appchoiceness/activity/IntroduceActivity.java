/*
 * Displays the About screen: it registers itself in the shared activities list and loads a bundled
 * HTML page into a JavaScript-enabled WebView. It also sets the title bar to the about string,
 * hides the right-hand button, and passes the same string to suoffline.play during setup.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

/**
 * Description: 介绍
 *
 */
public class IntroduceActivity extends BaseActivity {
    /** 内容的控件 */
    private WebView tv_include;
    /** 标题 */
    private TextView tv_title;
    /** 标题栏右侧按钮 */
    private TextView tv_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce);
        activities.add(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
    	String url = "file:///android_asset/about_us.htm";
    	
        tv_include = (WebView) findViewById(R.id.introdurce_aboutus);
        tv_include.getSettings().setJavaScriptEnabled(true);
        tv_include.loadUrl(url);
        // Loading the URL in place and returning true keeps clicked links inside this WebView.
        tv_include.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 应用程序内显示
                view.loadUrl(url);
                return true;
            }
        });
        
        tv_title = (TextView) findViewById(R.id.title);
        suoffline.play(getResources().getString(R.string.about));
		
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        // INVISIBLE hides the button but keeps its space in the title bar layout.
        tv_setting.setVisibility(View.INVISIBLE);
        tv_title.setText(getResources().getString(R.string.about));
    }
}
