/*
 * Reads device facts from Build, from the window's display metrics and from ActivityManager memory
 * info. Memory figures are returned as human-readable size strings.
 */
package com.lantero.appchoiceness.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * 手机信息工具类
 */
public class PhoneInfoUtil {

	/** which: 0 屏幕宽度, 1 屏幕高度 (像素) */
	public static int getHeightAndWidth(Activity activity, int which) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Any value other than 0 returns the height; for example, which = 1 or 2 both give
		// heightPixels.
		return which == 0 ? dm.widthPixels : dm.heightPixels;
	}

	/** 手机型号 */
	public static String getMtype() {
		return Build.MODEL;
	}

	/** 手机品牌 */
	public static String getMtyb() {
		return Build.BRAND;
	}

	/** 总内存 */
	public static String getTotalMemory(Context context) {
		return Formatter.formatFileSize(context, getMemoryInfo(context).totalMem);
	}

	/** 可用内存 */
	public static String getAvailMemory(Context context) {
		return Formatter.formatFileSize(context, getMemoryInfo(context).availMem);
	}

	/** 系统版本号 */
	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Each memory call queries a fresh MemoryInfo, so total and available figures taken in
	 * separate calls are separate snapshots.
	 */
	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}
}
