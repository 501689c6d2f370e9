/*
 * Dialog with a message and two labelled buttons that pass presses to a listener the caller sets
 * after construction; the texts are fixed in the constructor.
 */
package com.lantero.appchoiceness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lantero.appchoiceness.R;

/**
 * 带确定、取消两个按钮的提示框，按钮只回调监听，由调用方自行关闭
 */
public class TwoBtnTipsDialog extends Dialog {

	/**
	 * Set through setClickListener, and it has to be set before the dialog is shown, because both
	 * button handlers call it without a null check.
	 */
	private ClickListenerInterface clickListener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public TwoBtnTipsDialog(Context context, int theme, String content, String confirmText, String cancelText) {
		super(context, theme);
		setContentView(R.layout.two_btn_tips_dialog);
		((TextView) findViewById(R.id.tv_two_btn_tips_dialog_content)).setText(content);
		TextView confirm = (TextView) findViewById(R.id.tv_two_btn_tips_dialog_confirm);
		TextView cancel = (TextView) findViewById(R.id.tv_two_btn_tips_dialog_cancel);
		confirm.setText(confirmText);
		cancel.setText(cancelText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.doConfirm();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.doCancel();
			}
		});
	}

	public void setClickListener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}
}
