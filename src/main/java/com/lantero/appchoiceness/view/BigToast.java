/*
 * Shows a message by passing it, with the given context, to TextUtil.showCustomToast.
 */
package com.lantero.appchoiceness.view;

import android.content.Context;

import com.lantero.appchoiceness.util.TextUtil;

/**
 * 大字体 Toast
 */
public class BigToast {

	public static void showToast(Context context, String msg) {
		TextUtil.showCustomToast(context, msg);
	}
}
