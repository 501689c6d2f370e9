/*
 * 替代品：ShareSDK 的 cn.sharesdk.framework.ShareSDK（无仓库可取）。
 * 不需要初始化，initSDK 什么也不做；分享见 onekeyshare.OnekeyShare。
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
