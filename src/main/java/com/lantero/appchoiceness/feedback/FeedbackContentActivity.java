/*
 * Shows a feedback screen where the user picks one of six problem categories or asks for a free
 * callback. The choice is posted to Constant.URI_FEEDBACK together with the stored user id and
 * phone and the device details. onCreate runs initView, which gathers the device data and opens
 * the "gold" SharedPreferences, then getTips, which loads a message into tvTips from
 * Constant.URI_FEEDBACK_TIPS. Category taps go through a confirm dialog to doPost with flag "0",
 * while callback posts flag "1" at once. A status "1" reply refreshes the tips, shows a dialog and
 * stores addgold; the success dialog's dismiss listener later reads that value and clears it.
 */
package com.lantero.appchoiceness.feedback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.bean.UserInfoSp;
import com.lantero.appchoiceness.util.Constant;
import com.lantero.appchoiceness.util.PhoneInfoUtil;
import com.lantero.appchoiceness.util.TextUtil;
import com.lantero.appchoiceness.view.ImgTexButton;
import com.lantero.appchoiceness.view.ProDialog;
import com.lantero.appchoiceness.view.TipsDialog;
import com.lantero.appchoiceness.view.TwoBtnTipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackContentActivity extends BaseActivity implements View.OnClickListener{

	private Dialog successDialog;
	private UserInfoSp sp;
	private int screenWidth;
	private int screenHeight;
	private String mtype;
	private String mtyb;
	private String totalMemory;
	private String availableMemory;
	private String sysVersion;
	private ProDialog proDialog;
	/**
	 * spf and ed share the "gold" key: doPost writes the server's addgold into it, and the success
	 * dialog's dismiss listener reads it and resets it to "0".
	 */
	private SharedPreferences spf;
	private SharedPreferences.Editor ed;
	@ViewInject(R.id.title)
	TextView tvTitle;
	@ViewInject(R.id.tv_setting)
	TextView tvSetting;
	@ViewInject(R.id.tv_title_tips)
	TextView tvTips;
	@ViewInject(R.id.btn_freecallback)
	ImgTexButton btnFeedback;
	private TipsDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.feedback_content_activity,
				null);
		// Must run before initView and getTips, since both touch injected views.
		ViewUtils.inject(this, view);
		setContentView(view);
		initView();
		getTips();
	}

	private void initView() {
		suoffline.play("一键反馈");
		tvTitle.setText(getResources().getString(R.string.oneClickFeedback));
		tvSetting.setVisibility(View.INVISIBLE);
		btnFeedback.setText("免费拨打电话反馈");
		btnFeedback.setIcon(R.drawable.tell);
		dialog = new TipsDialog();
		sp = UserInfoSp.getInstance(this);
		screenWidth = PhoneInfoUtil.getHeightAndWidth(this, 0);
		screenHeight = PhoneInfoUtil.getHeightAndWidth(this, 1);
		mtype =  PhoneInfoUtil.getMtype();
		mtyb = PhoneInfoUtil.getMtyb();
		totalMemory = PhoneInfoUtil.getTotalMemory(this);
		availableMemory = PhoneInfoUtil.getAvailMemory(this);
		sysVersion = PhoneInfoUtil.getSysVersion();
		LogUtils.i("screenWidth " + screenWidth);
		LogUtils.i("screenHeight " + screenHeight);
		LogUtils.i("mtype " + mtype);
		LogUtils.i("mtyb " + mtyb);
		LogUtils.i("totalMemory " + totalMemory);
		LogUtils.i("availableMemory " + availableMemory);
		LogUtils.i("Version " + Build.VERSION.RELEASE);
		LogUtils.i("uid=" + sp.getUserId());
		spf=getSharedPreferences("gold", MODE_APPEND);
		ed=spf.edit();
		proDialog = new ProDialog(this,
				R.style.Diy_Dialog);
	}
	/**
	 * Sends the stored phone and password. Only a status "1" reply changes tvTips; failures and
	 * other statuses are just logged, so the label keeps its previous text.
	 */
	private void getTips(){
		HttpUtils http = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", sp.getUserPhone());
		params.addBodyParameter("user_pwd", sp.getUserPassword());
		http.send(HttpRequest.HttpMethod.POST, Constant.URI_FEEDBACK_TIPS, params,
				new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						LogUtils.i("err " + msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("err "+responseInfo.result);
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							if (obj.getString("status").equals("0")) {
								LogUtils.i("suc err msg="+obj.getString("msg"));
							}else if (obj.getString("status").equals("1")) {
								LogUtils.i("s  "+obj.getString("msg"));
								tvTips.setText(obj.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	/**
	 * Each of the six rows posts its own string resource as info, always with flag "0". An id that
	 * matches no case does nothing.
	 */
	public void feedback(View v) {
		switch (v.getId()) {
		case R.id.ll_feedback_1:
			showConfirmDialog(getResources().getString(R.string.flashback),"0");
			suoffline.play(getResources().getString(R.string.flashback));
			break;
		case R.id.ll_feedback_2:
			showConfirmDialog(getResources().getString(R.string.installFailed),"0");
			suoffline.play(getResources().getString(R.string.installFailed));
			break;
		case R.id.ll_feedback_3:
			showConfirmDialog(getResources().getString(R.string.cannotbeuserd),"0");
			suoffline.play(getResources().getString(R.string.cannotbeuserd));
			break;
		case R.id.ll_feedback_4:
			showConfirmDialog(getResources().getString(R.string.usenogood),"0");
			suoffline.play(getResources().getString(R.string.usenogood));
			break;
		case R.id.ll_feedback_5:
			showConfirmDialog(getResources().getString(R.string.freecallhasproblem),"0");
			suoffline.play(getResources().getString(R.string.freecallhasproblem));
			break;
		case R.id.ll_feedback_6:
			showConfirmDialog(getResources().getString(R.string.otherproblem),"0");
			suoffline.play(getResources().getString(R.string.otherproblem));
			break;
		}
	}

	/**
	 * msg and flag are final so the confirm listener can capture them. Nothing is posted until the
	 * user confirms, and cancel only closes the dialog.
	 */
	private void showConfirmDialog(final String msg,final String flag) {
		final TwoBtnTipsDialog btnDialog=new TwoBtnTipsDialog(this,R.style.Diy_Dialog,"确定提交反馈?","确定","取消");
		btnDialog.setClickListener(new TwoBtnTipsDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// The request starts before the dialog closes; doPost shows the progress dialog on
				// its own.
				doPost(msg,flag);
				btnDialog.dismiss();
			}
			@Override
			public void doCancel() {
				btnDialog.dismiss();
			}
		});
		btnDialog.show();
	}
	
	/**
	 * Unlike the callback screen, there is no input check here: uid and mobile come from
	 * UserInfoSp, and flag is sent as huibo.
	 */
	private void doPost(final String msg,final String flag) {
			proDialog.show();	
			LogUtils.i(sp.getUserPhone());
			HttpUtils http = new HttpUtils(5000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("source", "3");
			params.addBodyParameter("huibo", flag);
			params.addBodyParameter("uid", sp.getUserId());
			params.addBodyParameter("mobile", sp.getUserPhone());
			params.addBodyParameter("model", mtype);
			params.addBodyParameter("brand", mtyb);
			params.addBodyParameter("version", sysVersion);
			params.addBodyParameter("width", screenWidth+TextUtil.EMPTY_STR);
			params.addBodyParameter("height", screenHeight+TextUtil.EMPTY_STR);
			params.addBodyParameter("tolmemory", totalMemory);
			params.addBodyParameter("avamemory", availableMemory);
			params.addBodyParameter("info", msg);
			http.send(HttpRequest.HttpMethod.POST, Constant.URI_FEEDBACK, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							LogUtils.i("err " + msg);
							proDialog.dismiss();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.i("success " + responseInfo.result);
							proDialog.dismiss();
							// There is no else here, so this body is logged and then parsed as
							// well; its status reads as "-1" and matches neither branch below.
							if (responseInfo.result.equals("{\"status\":-1}")) {
								LogUtils.i("suc err");
							}
							try {
								JSONObject obj=new JSONObject(responseInfo.result);
								if (obj.getString("status").equals("0")) {
									LogUtils.i("suc err msg="+obj.getString("msg"));
								}else if (obj.getString("status").equals("1")) {
									// Refreshes tvTips after each accepted submission.
									getTips();
									// flag "0" opens the thank-you dialog and flag "1" opens the
									// callback notice; any other flag shows nothing.
									if(flag.equals("0")){
										showTipsDialog();
									} 
									if(flag.equals("1")){
										dialog.loadingDialog(FeedbackContentActivity.this, "呼叫发起成功！请注意接听安康助手免费回拨电话");
									}
									// If addgold is missing, getString throws and the catch below
									// swallows it. The dialog is already open by then, but no gold
									// is stored. commit writes synchronously.
									ed.putString("gold", obj.getString("addgold")).commit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	}

	/**
	 * Builds a new Dialog on every call. Touches outside are disabled, so the OK button or back
	 * closes it.
	 */
	private void showTipsDialog() {
		successDialog=new Dialog(this,R.style.Diy_Dialog);
		successDialog.setCanceledOnTouchOutside(false);
		View view=View.inflate(this, R.layout.feedback_tips_dialog, null);
		TextView btn_ok=(TextView) view.findViewById(R.id.btn_feedback_tips_dialog_ok);
		TextView tv_tips_dialog_tips=(TextView) view.findViewById(R.id.tv_feedback_tips_dialog_tips);
		TextView tv_tips_title=(TextView) view.findViewById(R.id.btn_feedback_tips_dialog_title);
		tv_tips_title.setText(getResources().getString(R.string.feedbackOK));
		tv_tips_dialog_tips.setText(getResources().getString(R.string.ThanksFeedback));
		btn_ok.setText(getResources().getString(R.string.OK));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
		successDialog.setContentView(view);
		successDialog.show();
		// Registered after show, but it still fires on the later dismiss, by which time doPost has
		// stored addgold. Example: if addgold was "5", dismissing the dialog shows the add-gold
		// dialog with "5" and resets the key to "0". A stored or default "0" shows nothing.
		successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String goldValue=spf.getString("gold", "0");
				LogUtils.i("------------ "+goldValue);
				if (!goldValue.equals("0")) {
					ed.putString("gold", "0").commit();
					TextUtil.showAddGoldDialog(goldValue, FeedbackContentActivity.this);
				}
			}
		});
	}
	/**
	 * Skips the confirm dialog and posts at once with flag "1", which selects the callback notice
	 * on success.
	 */
	public void callback(View v) {
		doPost("免费拨打电话反馈", "1");
		suoffline.play("免费拨打电话反馈");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
