/*
 * Shows the service agreement in a WebView with JavaScript enabled, plus an image button that
 * closes the screen. Links clicked inside the page keep loading in the same WebView.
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

public class ServiceAgreement extends BaseActivity {

	private ImageView iv_service_back;
	private WebView wv_service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        activities.add(this);
        suoffline.play(getResources().getString(R.string.servagree));
        iv_service_back = (ImageView) findViewById(R.id.iv_service_back);
        iv_service_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        String url="http://app.service-portal.example/app/about/service.html";
		Log.i("url", "----" + url);
		wv_service = (WebView) findViewById(R.id.wv_service);
		WebSettings settings = wv_service.getSettings();
		settings.setJavaScriptEnabled(true);
		wv_service.loadUrl(url);
		// Loading the clicked URL here and returning true keeps navigation inside this WebView
		// rather than passing it to another app.
		wv_service.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});		
	}

}
