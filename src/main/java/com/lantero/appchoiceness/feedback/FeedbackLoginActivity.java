/*
 * Feedback entry screen for users who are not logged in. It sets the title text, hides the
 * settings button and routes its two buttons. One opens the login/register screen; the other opens
 * the free call-back feedback screen.
 */
package com.lantero.appchoiceness.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.activity.LoginOrRegisterActivity;

/**
 * 未登录时的一键反馈入口: 登录后反馈, 或免费回拨电话反馈
 */
public class FeedbackLoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_login_activity);
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.oneClickFeedback));
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		findViewById(R.id.tv_setting).setVisibility(View.INVISIBLE);
		findViewById(R.id.bt_onekeylogin).setOnClickListener(this);
		findViewById(R.id.btn_freecallback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_onekeylogin:
			startActivity(new Intent(this, LoginOrRegisterActivity.class));
			break;
		case R.id.btn_freecallback:
			startActivity(new Intent(this, FeedbackCallBackActivity.class));
			break;
		default:
			break;
		}
	}
}
