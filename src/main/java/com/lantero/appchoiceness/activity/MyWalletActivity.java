/*
 * Wallet screen that shows the balance stored in UserInfoSp with a yuan prefix. Recharge only
 * shows a "not supported" dialog, withdraw and exchange open their own screens for a result, and
 * the top-right link opens transaction details. The balance is re-read whenever a launched screen
 * returns.
 */
package com.lantero.appchoiceness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.ActivityUtils;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.TipsDialog;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	TextView tv_title;

	@ViewInject(R.id.tv_my_wallet_money)
	TextView tv_my_wallet_money;

	@ViewInject(R.id.tv_setting)
	TextView tv_setting;

	// 充值dialog
	private TipsDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = View.inflate(this, R.layout.my_wallet, null);
		// Fills the @ViewInject fields from the inflated view; initView dereferences them, so this
		// must come first.
		ViewUtils.inject(this, v);
		setContentView(v);
		activities.add(this);
		initView();
	}


	/**
	 * initView()
	 * 初始化信息
	 */
	private void initView() {
		tv_title.setText(getResources().getString(R.string.myWallet));
		suoffline.play(getResources().getString(R.string.myWallet));
		tv_setting.setText(getResources().getString(R.string.details));
		tv_setting.setOnClickListener(this);
		tv_my_wallet_money.setText(TextUtil.YUAN_ICON + UserInfoSp.getInstance(this).getUserMoney());
	}

	/**
	 * recharge()
	 * 充值
	 */
	public void recharge(View v) {
		dialog = new TipsDialog();
		dialog.loadingDialog(this, "对不起,系统暂时不支持充值!");
	}

	/**
	 * withdrawals()
	 * 提现
	 */
	public void withdrawals(View v) {
		// Withdraw and exchange share request code 0; onActivityResult ignores codes and results
		// alike.
		startActivityForResult(new Intent(this, WithdrawalsActivity.class), 0);
	}

	/**
	 * exchange()
	 * 兑换
	 */
	public void exchange(View v) {
		startActivityForResult(new Intent(this, ExchangeActivity.class), 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_setting:
				ActivityUtils.to(this, TransactionDetailsActivity.class, new Bundle());
				break;

			default:
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the balance for every returning screen and result code, so a withdrawal or
		// exchange made there is shown.
		tv_my_wallet_money.setText(TextUtil.YUAN_ICON+UserInfoSp.getInstance(this).getUserMoney());
	}
}
