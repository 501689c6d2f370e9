/*
 * 替代品：友盟自动更新 SDK 的 com.umeng.update.UmengUpdateListener（无仓库可取）。
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
