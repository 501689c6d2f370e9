/*
 * 替代品：百度定位 SDK 的 com.baidu.location.BDLocation（无仓库可取）。
 * 只保留经纬度，取自系统 android.location.Location（见 LocationClient）。
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
