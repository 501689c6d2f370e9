/*
 * Finds and inspects downloaded APK files on external storage. Each app's file sits at a path
 * built only from its appid by getApkPathFromAppId, so the name, icon, version and download-status
 * helpers all read the same file for a given appid. A file counts as downloaded only when it
 * exists as a regular file and the "downapklog" preferences map the appid's decimal string to
 * true; the file alone is not enough.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * sd卡文件基础操作及相关的信息查看
 *
 */
public class FileUtil {
	/**
	 * 获取SD卡根目录下的指定目录，不存在则创建
	 */
	public static File getFile(String dir) {
		// The result of mkdirs is not checked, so the returned File may name a directory that
		// could not be created.
		File ret = new File(Environment.getExternalStorageDirectory(), dir);
		if (!ret.exists()) {
			ret.mkdirs();
		}
		return ret;
	}
	
	/**
	 * 获取指定APK文件中的包名
	 */
	public static String getPkgnameFromParseAPK(String apkPath, Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		// getPackageArchiveInfo returns null for a missing or unreadable archive, and that case
		// maps to TextUtil.EMPTY_STR here.
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			return pi.applicationInfo.packageName;
		}
		return TextUtil.EMPTY_STR;
	}

	/**
	 * 获取指定APK文件中的应用程序名称
	 */
	public static String getAppNameFromParseAPK(String apkPath, Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			// Pointing both source paths at the archive lets loadLabel read the label from the
			// APK's own resources rather than from an installed package.
			pi.applicationInfo.sourceDir = apkPath;
			pi.applicationInfo.publicSourceDir = apkPath;
			return pi.applicationInfo.loadLabel(pm).toString();
		}
		return TextUtil.EMPTY_STR;
	}

	/**
	 * 获取指定文件中的应用程序名称
	 */
	public static String getAppNameByAppid(long appid, Context ctx) {
		return getAppNameFromParseAPK(getApkPathFromAppId(appid), ctx);
	}

	/**
	 * 获取APK文件中的图标
	 */
	public static Drawable getApkIconByAppid(long appid, Context ctx) {
		Drawable icon = null;
		String apkPath = getApkPathFromAppId(appid);
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
		if (pi != null) {
			pi.applicationInfo.sourceDir = apkPath;
			pi.applicationInfo.publicSourceDir = apkPath;
			// Null is returned when the archive cannot be parsed.
			icon = pi.applicationInfo.loadIcon(pm);
		}
		return icon;
	}

	
	/**
	 * APK文件的大小
	 */
	public static long getAPKSize(String filePath) throws FileNotFoundException,
			IOException {
		FileInputStream in = new FileInputStream(new File(filePath));
		try {
			// available reports the bytes that can be read without blocking, and that count is
			// used here as the file size; the stream is closed even if the call throws.
			return in.available();
		} finally {
			in.close();
		}
	}
	
	/**
	 * 获取一个标准格式的文件名
	 */
	public static String getApkFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String str = dateFormat.format(date);
		return str + ".apk";
	}
	
	/**
	 * 判断应用程序是否已经下载为APK文件
	 */
	public static boolean isApkDowned(Context mcontext, long appid) {
		File f = new File(getApkPathFromAppId(appid));
		// Follows the same rule as checkApkFileIsExists: a leftover file without the preference
		// flag, such as a partial download, reports false.
		if (null != f && f.exists() && f.isFile()) {
			SharedPreferences settings = mcontext.getSharedPreferences(
					"downapklog", Context.MODE_PRIVATE);
			return settings.getBoolean(String.valueOf(appid), false);
		}
		return false;
	}

	/**
	 * 根据appid统一生成指定的文件名称 ，然后以此生成APK文件的时候就有一个严格的文件存放路径
	 */
	public static String getApkPathFromAppId(long appid) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append(appid).append(TextUtil.APK_START);
		return sb.toString();
	}

	/**
	 * 获取指定的APK文件的版本号
	 */
	public static int getApkVersionFromAppid(long appid, Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(getApkPathFromAppId(appid),
				PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			return pi.versionCode;
		}
		// A result of 0 means the archive could not be parsed.
		return 0;
	}
	
	/**
	 * 检测文件是否已经存在且已记录为下载完成，只要有一个条件不满足就返回false
	 */
	public static boolean checkApkFileIsExists(long appid, Context ctx) {
		File tempapk = new File(getApkPathFromAppId(appid));
		if (tempapk.exists()) {
			if (tempapk.isFile()) {
				SharedPreferences settings = ctx.getSharedPreferences("downapklog", Context.MODE_PRIVATE);
				return settings.getBoolean(String.valueOf(appid), false);
			}
		}
		return false;
	}
	
	/**
	 * 查看文件是否存在
	 */
	public static boolean fileExists(String strFile) {
		File f = new File(strFile);
		return f.exists();
	}	
}
