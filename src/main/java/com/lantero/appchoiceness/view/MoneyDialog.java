/*
 * Dialog that shows an amount string passed at construction and closes on a tap either outside it
 * or on its main layout.
 */
package com.lantero.appchoiceness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

public class MoneyDialog extends Dialog{

	private Window window = null;
	private LinearLayout llMoney;
	private String num;
	private TextView tvMoney;
	
	
	public MoneyDialog(Context context, int theme, String num) {
		super(context, theme);
		this.num = num;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.money);		
		llMoney = (LinearLayout) findViewById(R.id.ll_money);
		tvMoney = (TextView) findViewById(R.id.tv_moneys);
		// The text is applied in onCreate, which runs on the first show, so num is fixed by the
		// constructor.
		tvMoney.setText(num);
		llMoney.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoneyDialog.this.dismiss();
			}
		});
	}
}
