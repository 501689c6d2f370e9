/*
 * Busy dialog built from the dialog_update layout with the given theme; a touch outside it does
 * not dismiss it, so the caller has to.
 */
package com.lantero.appchoiceness.view;

import android.app.Dialog;
import android.content.Context;

import com.lantero.appchoiceness.R;

/**
 * 网络请求时显示的"处理中"对话框 (布局 dialog_update)
 */
public class ProDialog extends Dialog {

	public ProDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_update);
		setCanceledOnTouchOutside(false);
	}
}
