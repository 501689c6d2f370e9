/*
 * 替代品：百度定位 SDK 的 com.baidu.location.BDLocationListener（无仓库可取）。
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
