/*
 * Shows the privacy policy bundled in the app's assets in a WebView, announces the screen title,
 * and closes the activity when the back icon is tapped.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lantero.appchoiceness.R;

/**
 * PrivacyPolicy -->隐私协议界面
 *
 */
public class PrivacyPolicy extends BaseActivity {
	//隐私协议导航条
	private ImageView iv_privacy_back;
	//显示隐私协议网页
	private WebView wv_private;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView on the next line, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy);
		activities.add(this);
		suoffline.play(getResources().getString(R.string.privacy));

	    // 设置顶部导航条
		iv_privacy_back = (ImageView) findViewById(R.id.iv_privacy_back);
		iv_privacy_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loaded from the app's bundled assets, so no network is needed.
		String url = "file:///android_asset/privacy_policy.htm";
		Log.i("url", "----"+url);

	    //显示隐私协议
	    wv_private = (WebView) findViewById(R.id.wv_private);
	    wv_private.getSettings().setJavaScriptEnabled(true);//启用JavaScript
	    wv_private.loadUrl(url);
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to another app.
		wv_private.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}
