/*
 * 替代品：友盟自动更新 SDK 的 com.umeng.update.UmengUpdateAgent（无仓库可取）。
 * 占位：不连友盟服务，showUpdateDialog 什么也不做（应用自己的更新走 AppUpdateService）。
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
