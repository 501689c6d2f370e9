/*
 * Helpers for the update flow. One starts AppUpdateService with the app id, the installed version
 * name and whether the check was manual; the other opens the system installer for a downloaded APK
 * file.
 */
package com.miriria.appupdater.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.miriria.appupdater.serevice.AppUpdateService;

import java.io.File;

public class AppUtil {

	/**
	 * 启动更新检查服务
	 * @param appId 应用 id
	 * @param manual 是否手动点击检查
	 */
	public static void startUpdateCheckService(int appId, Context context, boolean manual) {
		String version = "";
		try {
			// If the package lookup fails, the version stays empty and the service is still
			// started.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, AppUpdateService.class);
		intent.putExtra("flag", manual);
		intent.putExtra("id", appId);
		intent.putExtra("version", version);
		context.startService(intent);
	}

	/** 打开系统安装界面 */
	public static void installAPK(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
