/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.util.LogUtils（该库无仓库可取）。
 * 只有应用用到的 i / w，转给 android.util.Log。
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
