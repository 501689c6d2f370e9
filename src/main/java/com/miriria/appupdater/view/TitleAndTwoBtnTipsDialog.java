/*
 * Update prompt dialog with a title, a message and two buttons whose presses go to a listener set
 * after construction. Its layout and views are resolved by name in the running app's package
 * through FindResByReflex. That app must therefore ship dialog_update_msg with the views tv_title,
 * tv_content, tv_update and tv_later.
 */
package com.miriria.appupdater.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.miriria.appupdater.util.FindResByReflex;

/**
 * 带标题、确认和取消两个按钮的提示框 (布局 dialog_update_msg)
 */
public class TitleAndTwoBtnTipsDialog extends Dialog {
	/**
	 * Has to be set before the dialog is shown, because the button handlers call it unchecked.
	 * Neither button dismisses the dialog, so the listener must.
	 */
	private ClickListenerInterface clickListener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public TitleAndTwoBtnTipsDialog(Context context, int theme, String title, String content,
			String confirmText, String cancelText) {
		super(context, theme);
		String pkg = context.getPackageName();
		View view = View.inflate(context, FindResByReflex.getResourseIdByName(pkg, "layout", "dialog_update_msg"), null);
		((TextView) view.findViewById(FindResByReflex.getResourseIdByName(pkg, "id", "tv_title"))).setText(title);
		((TextView) view.findViewById(FindResByReflex.getResourseIdByName(pkg, "id", "tv_content"))).setText(content);
		TextView tvUpdate = (TextView) view.findViewById(FindResByReflex.getResourseIdByName(pkg, "id", "tv_update"));
		TextView tvLater = (TextView) view.findViewById(FindResByReflex.getResourseIdByName(pkg, "id", "tv_later"));
		tvUpdate.setText(confirmText);
		tvLater.setText(cancelText);
		tvUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.doConfirm();
			}
		});
		tvLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.doCancel();
			}
		});
		setContentView(view);
	}

	public void setClickListener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}
}
