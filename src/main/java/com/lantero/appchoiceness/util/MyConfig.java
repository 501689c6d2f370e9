/*
 * Writes info-level log lines under one fixed tag.
 */
package com.lantero.appchoiceness.util;

import android.util.Log;

public class MyConfig {
	private static final String TAG = "appchoiceness";

	public static void logi(String msg) {
		Log.i(TAG, msg);
	}
}
