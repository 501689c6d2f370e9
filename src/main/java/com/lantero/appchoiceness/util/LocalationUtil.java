/*
 * Wraps a Baidu LocationClient built on the application context and set for high-accuracy bd09ll
 * coordinates with GPS on. The Context passed in must implement BDLocationListener, or the cast
 * fails. Once stopListener has stopped the client it drops the reference, so a later
 * startLocalation on the same object does nothing.
 */
package com.lantero.appchoiceness.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位, 定位结果交给 context (实现 BDLocationListener)
 */
public class LocalationUtil {
	private LocationClient mLocationClient;

	public LocalationUtil(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener((BDLocationListener) context);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	public void startLocalation() {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopListener() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
