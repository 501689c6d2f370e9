/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package com.miriria.appupdater.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {

	/** 网络是否可用 */
	public static boolean detect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives a null NetworkInfo, which counts as offline.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
