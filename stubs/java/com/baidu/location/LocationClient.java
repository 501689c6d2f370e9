/*
 * 替代品：百度定位 SDK 的 com.baidu.location.LocationClient（无仓库可取）。
 * 不连百度服务：start() 后把系统 LocationManager 最后已知的位置（gps、network、passive 依次）
 * 在主线程交给监听者；都没有时在主线程等待系统的下一次定位。stop() 取消更新。
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/** 每个提供者一个监听（同一监听再次登记会顶替前一次的登记） */
	private final List<LocationListener> updates = new ArrayList<LocationListener>();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		for (String provider : PROVIDERS) {
			final Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						deliver(last);
					}
				});
				return;
			}
		}
		for (String provider : PROVIDERS) {
			if (manager.getAllProviders().contains(provider)) {
				LocationListener l = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						// 一次定位可能经几个提供者同时到来（passive 也收到），只交第一个
						if (updates.contains(this)) {
							removeUpdates();
							deliver(location);
						}
					}
				};
				updates.add(l);
				manager.requestLocationUpdates(provider, 1000, 0, l, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		started = false;
		removeUpdates();
	}

	private void removeUpdates() {
		for (LocationListener l : updates) {
			manager.removeUpdates(l);
		}
		updates.clear();
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bd);
		}
	}
}
