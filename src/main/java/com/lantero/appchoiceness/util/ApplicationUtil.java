/*
 * Helpers around PackageManager for installed packages. The lookups for presence, version code,
 * label, icon and APK size all turn NameNotFoundException into a fallback value: false, 0, an
 * empty string or null. installAPK hands a downloaded APK to the system installer and records its
 * app id under a request code in BaseActivity, so the result can be matched later.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lantero.appchoiceness.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用的查询、打开与安装
 */
public class ApplicationUtil {

	/**
	 * 指定包名的应用是否已安装
	 */
	public static boolean checkAppIsInstalledByPkgname(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 已安装应用的versionCode，未安装返回0
	 */
	public static int getAppVersionByPkgname(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 打开已安装的应用
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package without a launcher activity; such
		// an app is then simply not opened.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 调用系统安装器安装appid对应的apk，请求码记入BaseActivity.indexs以便onActivityResult识别
	 */
	public static void installAPK(Context context, long appid) {
		// The context must be a BaseActivity; any other Context fails this cast.
		BaseActivity activity = (BaseActivity) context;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(FileUtil.getApkPathFromAppId(appid))),
				"application/vnd.android.package-archive");
		// Stores the app id under the current static index, uses that index as the request code,
		// then advances it. For example, index 5 maps 5 to this appid and the next call uses 6.
		activity.indexs.put(BaseActivity.index, appid);
		activity.startActivityForResult(intent, BaseActivity.index++);
	}

	/**
	 * 已安装应用的apk文件大小，未找到返回0
	 */
	public static long getPackageSizeByPackageName(Context context, String packageName) {
		try {
			// sourceDir is the installed APK path, so its file length is the returned size in
			// bytes.
			return new File(context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir).length();
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 用户自己安装的（非系统）应用
	 */
	public static List<PackageInfo> getUserAppList(Context context) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			// Keeps only packages without FLAG_SYSTEM, which drops preinstalled system apps.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				list.add(pi);
			}
		}
		return list;
	}

	/**
	 * 已安装应用的名称
	 */
	public static String getProgramNameByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			return TextUtil.EMPTY_STR;
		}
	}

	/**
	 * 已安装应用的图标
	 */
	public static Drawable getAppDrawableByPackageName(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
