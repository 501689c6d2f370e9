/*
 * Checks the active network through ConnectivityManager. A network counts as available only if it
 * is active and reports connected; Wi-Fi additionally requires TYPE_WIFI. No active network (null)
 * counts as not connected.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态检测
 */
public class NetworkDetector {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean detect(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否为wifi
	 */
	public static boolean isWifiWhenNetWorkIsAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 打开系统网络设置
	 */
	public static void openNetWorkSettingActivity(Context context) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
