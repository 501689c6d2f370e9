/*
 * Collects a name, ID card number and bank card number for a cash withdrawal, checks them locally,
 * and posts them with the stored account details to the wallet endpoint. ViewUtils.inject fills
 * the annotated fields before setContentView, so they are ready when initView runs. next runs its
 * checks in order and stops at the first failure, and only a full pass sends the request. A
 * success reply saves the returned amount as the new balance and shows a dialog that closes the
 * screen.
 */
package com.lantero.appchoiceness.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.IdCardUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WithdrawalsActivity
 * @Description: 提现界面
 */
public class WithdrawalsActivity extends BaseActivity {

	@ViewInject(R.id.title)
	TextView tv_title;
	
	@ViewInject(R.id.cb_withdrawals)
	CheckBox cb_withdrawals;
	
	@ViewInject(R.id.et_withdrawals_real_name)
	EditText et_withdrawals_real_name;
	
	@ViewInject(R.id.et_withdrawals_id_card)
	EditText et_withdrawals_id_card;
	
	@ViewInject(R.id.et_withdrawals_bank_card)
	EditText et_withdrawals_bank_card;
	
	@ViewInject(R.id.et_withdrawals_current_balance)
	EditText et_withdrawals_current_balance;
	
	@ViewInject(R.id.tv_setting)
	TextView tv_setting;
	
	/**
	 * Reused for both the empty-field notice and the server's refusal message.
	 */
	private TipsDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.withdrawals, null);
		// Injection reads from the inflated view, which then becomes the content, so the annotated
		// fields point at on-screen widgets.
		ViewUtils.inject(this,view);
		setContentView(view);
		activities.add(this);
		initView();
		
		
	}
	
	
	private void initView() {
		tv_title.setText(getResources().getString(R.string.withdrawals));
		tv_setting.setVisibility(View.INVISIBLE);
		// The balance appears only as hint text, so the amount field itself starts empty.
		et_withdrawals_current_balance.setHint("当前余额"+UserInfoSp.getInstance(this).getUserMoney()+"元");
		et_withdrawals_real_name.setText(UserInfoSp.getInstance(this).getUname());
		dialog= new TipsDialog();
	}


	/**
	 * 下一步，提现
	 * @param v
	 */
	public void next(View v){
		// The amount field is read but is not among the required checks below, so it is sent
		// exactly as typed.
		String name = et_withdrawals_real_name.getText().toString();
		String idCard = et_withdrawals_id_card.getText().toString();
		String bankCard = et_withdrawals_bank_card.getText().toString();
		String money = et_withdrawals_current_balance.getText().toString();
		// 检查必填项
		if (TextUtils.isEmpty(name)||TextUtils.isEmpty(idCard)||TextUtils.isEmpty(bankCard)) {
			dialog.loadingDialog(this, TextUtil.ERROR_INPUT);
			return;
		}
		
		// When verify fails, the toast shows getCodeError from the same instance that just ran the
		// check.
		IdCardUtil instance = IdCardUtil.getInstance();
		if (!instance.verify(idCard)) {
			// 验证身份证号
			TextUtil.showCustomToast(this, instance.getCodeError());
			return;
		}else if (!TextUtil.isBankNumber(bankCard)) {
			// 验证银行卡号
			TextUtil.showCustomToast(this, TextUtil.ERROR_INPUT_BANKNUM);
			return;
		}else {
			RequestParams params= new RequestParams();
			params.addBodyParameter("name", name);
			params.addBodyParameter("mobile", UserInfoSp.getInstance(this).getUserPhone());
			params.addBodyParameter("idcode", idCard);
			params.addBodyParameter("cardno", bankCard);
			params.addBodyParameter("bank", TextUtil.EMPTY_STR);
			params.addBodyParameter("money", money);
			params.addBodyParameter("source", String.valueOf(3));
			params.addBodyParameter("user_name", UserInfoSp.getInstance(this).getUname());
			params.addBodyParameter("user_pwd", UserInfoSp.getInstance(this).getUserPassword());
			// The 5000 passed here is the connection timeout in milliseconds.
			HttpUtils httpUtils= new HttpUtils(5000);
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.URI_WalletGet, params, new RequestCallBack<String>() {
				
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					// Failures are only logged: no dialog or toast follows, and the form stays as
					// filled.
					Log.w("onFailure", msg);
					Log.w("onFailure", exception.getMessage());
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> results) {
					Log.w("onSuccess", results.result.toString());
					JSONObject obj;
					try {
						// Status 0 shows the server's msg, and status 1 passes the int "money"
						// field on as the new balance; any other status does nothing. A reply that
						// is not JSON, or that lacks a key, lands in the catch and is only
						// printed.
						obj = new JSONObject(results.result);
						// 服务器返回数据的状态
						int status = obj.getInt("status");
						// 提现本身条件不符合
						if (status == 0) {
							// 得到返回的相关提示信息
							dialog.loadingDialog(WithdrawalsActivity.this, obj.getString("msg"));
						
						}else if(1 == status){
							// 提现成功
							showSucessResultDialog(obj.getInt("money"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		
	}

	/**
	 * Stores the money from the reply as the user's balance before the dialog shows, so UserInfoSp
	 * already holds it even if the dialog stays open.
	 */
	private void showSucessResultDialog(int money) {
		//将剩余的钱存储起来
		UserInfoSp.getInstance(this).setUserMoney(money);
		final Dialog successDialog = new Dialog(this,R.style.Diy_Dialog);
		
		// Taps outside the dialog are ignored, so the user has to press OK or Back to leave it.
		successDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.tips_dialog, null);
		//提示内容
		TextView tv_tips_dialog_tips =(TextView) view.findViewById(R.id.tv_tips_dialog_tips);
		//确定按钮
		TextView btn_tips_dialog_ok =(TextView) view.findViewById(R.id.btn_tips_dialog_ok);
		tv_tips_dialog_tips.setText("你已经申请提现成功，我们会在2-3个工作日，为您处理，请点击\"确定\"返回!");
		btn_tips_dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing before finish keeps the dialog window from outliving its activity;
				// finish then returns to the previous screen.
				successDialog.dismiss();
				//返回上一界面
				finish();
			}
		});
		successDialog.setContentView(view);
		successDialog.show();
	}

}
