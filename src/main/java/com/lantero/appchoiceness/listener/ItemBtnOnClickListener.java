/*
 * Click handler for a list item's action button that drives one app's download from the button's
 * current label. With no network it shows a dialog offering network settings. Otherwise it takes
 * the app id from the view tag and looks up the button and the shared download task. It then
 * chooses download, pause, continue, open or install by comparing the label to string resources.
 * Each change writes a state code into the shared BaseActivity.downstates map and relabels the
 * button, so the next click follows the new label. Off wifi, starting a download first needs
 * confirmation in a dialog that shows the package size.
 */
package com.lantero.appchoiceness.listener;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;
import com.lantero.appchoiceness.activity.BaseActivity;
import com.lantero.appchoiceness.util.ApplicationUtil;
import com.lantero.appchoiceness.util.FileUtil;
import com.lantero.appchoiceness.util.NetworkDetector;
import com.lantero.appchoiceness.util.TextUtil;

public class ItemBtnOnClickListener implements View.OnClickListener {

	private BaseActivity context;
	private TextView tv_currentbtn;
	private String pkgname;
	private long appid;
	private long id;

	public ItemBtnOnClickListener(BaseActivity context) {
		this.context = context;
	}

	public ItemBtnOnClickListener(BaseActivity context, long appid) {
		this.context = context;
		this.appid = appid;
	}

	@Override
	public void onClick(View v) {
		// 检测网络状态
		if (!NetworkDetector.detect(context)) {
			checkNetWorkThenShowDialog(0);
		} else {
			// The id is read only after the network check. When offline, appid keeps its
			// constructor value for the dialog.
			appid = (Long) v.getTag();
			doOpeartion();
		}
	}

	/**
	 * 根据按钮当前状态执行下载、暂停、继续、打开或安装
	 */
	private void doOpeartion() {
		// Both lookups are keyed by app id. The button must be registered in context.btns, because
		// its label is read unconditionally below.
		tv_currentbtn = context.btns.get(appid);
		context.async = BaseActivity.listTask.get(appid);

		// Only download, update, pause and continue need a task. With no task for this id, control
		// falls through to the open and install checks.
		if (context.async != null) {
			// 如果属于免费下载，在wifi状态下直接下载，在非wifi状态下对用户进行提示
			if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.down))
					|| tv_currentbtn.getText().equals(context.getResources().getString(R.string.update))) {
				// 检测是否为wifi状态，如果在非wifi状态，则进行提示
				if (!NetworkDetector.isWifiWhenNetWorkIsAvailable(context)) {
					checkNetWorkThenShowDialog(1);
				} else {
					// 在wifi状态，直接下载。
					startDown();
				}
			} else if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.pause))) {
				// 暂停
				context.async.pause();
				// State 2 goes with the continue label, so the next click on this button takes the
				// continue branch.
				BaseActivity.downstates.put(appid, 2);
				Log.i("doOpeartion", "appid:" + appid + " state:2");
				tv_currentbtn.setText(context.getResources().getString(R.string.continu));
			} else if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.continu))) {
				// 继续
				context.async.continu();
				BaseActivity.downstates.put(appid, 3);
				Log.i("doOpeartion", "appid:" + appid + " state:3");
				// The gold view for this app is hidden on resume, just as it is when a download
				// starts.
				context.glods.get(appid).setVisibility(View.GONE);
				tv_currentbtn.setText(context.getResources().getString(R.string.pause));
				// 正在等待，不做处理
			} else if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.wait))) {
			}
		}

		// These labels are checked whether or not a task exists. The labels set above are wait,
		// continue and pause, none of which match here, so one click triggers at most one action.
		if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.open))) {
			// 打开
			ApplicationUtil.openApp(context, FileUtil.getPkgnameFromParseAPK(FileUtil.getApkPathFromAppId(appid), context));
		} else if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.update))) {
			// 更新
		} else if (tv_currentbtn.getText().equals(context.getResources().getString(R.string.install))) {
			// 安装
			ApplicationUtil.installAPK(context, appid);
		}
	}

	/**
	 * 开始下载
	 */
	private void startDown() {
		// The task is started with the string "0" as its only argument. It is then recorded as
		// state 1 with the wait label, and a toast shows the waittodown message.
		context.async.execute(String.valueOf(0));

		BaseActivity.downstates.put(appid, 1);
		Log.i("startDown", "appid:" + appid + " state:1");
		// 下载管理
		context.glods.get(appid).setVisibility(View.GONE);
		tv_currentbtn.setText(context.getResources().getString(R.string.wait));
		TextUtil.showCustomToast(context, context.getResources().getString(R.string.waittodown));
	}

	/**
	 * @Description 检查网络链接状态
	 */
	private void checkNetWorkThenShowDialog(final int flag) {
		// flag 0 is the no-network case: one button dismisses and the other opens network
		// settings. flag 1 is the non-wifi case: the buttons are relabeled to download now or wait
		// for wifi.
		final Dialog successDialog = new Dialog(context, R.style.Diy_Dialog);
		successDialog.setCanceledOnTouchOutside(false);

		View view = View.inflate(context, R.layout.nettips_dialog, null);

		TextView btn_setnetwork = (TextView) view.findViewById(R.id.btn_setnetwork);
		TextView btn_canceldown = (TextView) view.findViewById(R.id.btn_canceldown);

		if (flag == 0) {
			btn_canceldown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					successDialog.dismiss();
				}
			});

			btn_setnetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					successDialog.dismiss();
					NetworkDetector.openNetWorkSettingActivity(context);
				}
			});

		} else if (1 == flag) {
			TextView tv_tips_dialog_tips = (TextView) view.findViewById(R.id.tv_tips_dialog_tips);
			// The message is the left tip, the stored apk size for this app, and the right tip,
			// joined in that order.
			String msg = context.getResources().getString(R.string.tips_left) + BaseActivity.apksizes.get(appid)
					+ context.getResources().getString(R.string.tips_right);
			SpannableStringBuilder builder = new SpannableStringBuilder(msg);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// The red span runs from just after the first GONG_STR to the first DOUHAO_STR, so
			// only the text between those two markers is coloured.
			builder.setSpan(redSpan, msg.indexOf(TextUtil.GONG_STR) + 1, msg.indexOf(TextUtil.DOUHAO_STR),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_tips_dialog_tips.setText(builder);
			btn_canceldown.setText(context.getResources().getString(R.string.continuedown));
			btn_setnetwork.setText(context.getResources().getString(R.string.downwhenwifi));
			btn_canceldown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					successDialog.dismiss();
					// Confirming here starts the download off wifi. The other button only
					// dismisses, leaving the label as download or update.
					startDown();
				}
			});

			btn_setnetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					successDialog.dismiss();
				}
			});

		}
		successDialog.setContentView(view);
		successDialog.show();
	}
}
