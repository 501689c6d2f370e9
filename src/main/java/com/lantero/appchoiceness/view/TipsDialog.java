/*
 * Shows a one-button message dialog: each call builds, fills and shows a new Dialog, and its OK
 * button dismisses it.
 */
package com.lantero.appchoiceness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

/**
 * 单按钮提示对话框
 */
public class TipsDialog {

	public void loadingDialog(Context context, String msg) {
		// The dialog is local to this call and not returned, so callers cannot close it
		// themselves; the OK button's listener keeps the reference it needs.
		final Dialog dialog = new Dialog(context, R.style.Diy_Dialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.tips_dialog, null);
		TextView tv_tips_dialog_tips = (TextView) view.findViewById(R.id.tv_tips_dialog_tips);
		TextView btn_tips_dialog_ok = (TextView) view.findViewById(R.id.btn_tips_dialog_ok);
		tv_tips_dialog_tips.setText(msg);
		btn_tips_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
