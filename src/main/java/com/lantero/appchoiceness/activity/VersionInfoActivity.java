/*
 * Shows an HTML page bundled in the app's assets inside a WebView, with a back image that closes
 * the screen. Any link the page follows is loaded in the same WebView.
 */
package com.lantero.appchoiceness.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lantero.appchoiceness.R;

/**
 * 版本信息
 */
public class VersionInfoActivity extends BaseActivity{
	private ImageView iv_versioninfo_back;
	private WebView wv_versioninfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versioninfo);
		activities.add(this);
		suoffline.play(getResources().getString(R.string.service_treaty));
		iv_versioninfo_back = (ImageView) findViewById(R.id.iv_versioninfo_back);
		iv_versioninfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url="file:///android_asset/about_copyright.htm";
		Log.i("url", "----" + url);

		wv_versioninfo = (WebView) findViewById(R.id.wv_versioninfo);

		WebSettings mWebSettings = wv_versioninfo.getSettings();
		// 设置js是否可用
		mWebSettings.setJavaScriptEnabled(true);
		// 加载 url
		wv_versioninfo.loadUrl(url);

		wv_versioninfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing the link to another app.
				view.loadUrl(url);
				// 表示该请求url和返回值由程序本身完成
				return true;
			}
		});
	}
	
}
