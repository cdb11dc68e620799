/*
 * Keeps one static listener that records the latest fix in a shared field while registered for GPS
 * and network updates. Callers start it with formListenerGetLocation and stop it with
 * removeListener. getLocation and getNetWorkLocation read the system's last known fix for a
 * provider and fall back to the listener's fix from the same provider. updateWithNewLocation turns
 * a fix into province, city and district text through the platform geocoder.
 */
package com.dortavo.yxx.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位：监听 GPS 与网络位置的更新、取最近的位置，并把位置转为地址文字（用于登录时按所在城市推荐区域）。
 * 没有定位权限或定位服务时各方法返回 null / "" 而不抛出。
 */
public class GetLocationUtils {

	/**
	 * Minimum time between updates in milliseconds and minimum movement in meters, as
	 * requestLocationUpdates expects.
	 */
	private static final long MIN_TIME = 10000;
	private static final float MIN_DISTANCE = 10;

	/**
	 * Shared by all callers; holds the newest fix from whichever provider reported last and stays
	 * set after removeListener.
	 */
	private static Location lastLocation;

	/**
	 * One instance serves every registration, so a single removeUpdates call cancels both
	 * providers.
	 */
	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private static LocationManager manager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 开始监听已打开的 GPS 和网络定位（回调在主线程，可从任意线程调用）。 */
	public static void formListenerGetLocation(Context context) {
		LocationManager lm = manager(context);
		if (lm == null) {
			return;
		}
		// Each provider is tried on its own, so a disabled or failing one does not stop the other
		// from registering.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			try {
				if (lm.isProviderEnabled(p)) {
					lm.requestLocationUpdates(p, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				// 没有定位权限
			} catch (IllegalArgumentException e) {
				// 设备没有该定位方式
			}
		}
	}

	/** 停止监听。 */
	public static void removeListener(Context context) {
		LocationManager lm = manager(context);
		if (lm != null) {
			try {
				lm.removeUpdates(listener);
			} catch (SecurityException e) {
				// 没有定位权限时本来也没有监听
			}
		}
	}

	private static Location last(Context context, String provider) {
		LocationManager lm = manager(context);
		Location l = null;
		if (lm != null) {
			try {
				// The system's cached fix is preferred; permission errors and unknown providers
				// leave it null.
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				l = null;
			} catch (IllegalArgumentException e) {
				l = null;
			}
		}
		// The listener's fix is used only when its provider matches, so a network fix is never
		// returned from getLocation.
		if (l == null && lastLocation != null && provider.equals(lastLocation.getProvider())) {
			l = lastLocation;
		}
		return l;
	}

	/** GPS 最近的位置，没有时为 null。 */
	public static Location getLocation(Context context) {
		return last(context, LocationManager.GPS_PROVIDER);
	}

	/** 网络定位最近的位置，没有时为 null。 */
	public static Location getNetWorkLocation(Context context) {
		return last(context, LocationManager.NETWORK_PROVIDER);
	}

	/** 位置对应的地址（省、市、区），无法解析时为 ""。 */
	public static String updateWithNewLocation(Location location, Context context) {
		// Geocoder.isPresent is false on devices without a geocoding backend, and then no lookup
		// is attempted.
		if (location == null || !Geocoder.isPresent()) {
			return "";
		}
		try {
			// getFromLocation does network I/O and may throw IOException; that and any other
			// exception yield "". Only the first match is requested.
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			// Missing parts are skipped and the rest joined without separators, so province, city
			// and district read as one string.
			if (a.getAdminArea() != null) {
				sb.append(a.getAdminArea());
			}
			if (a.getLocality() != null) {
				sb.append(a.getLocality());
			}
			if (a.getSubLocality() != null) {
				sb.append(a.getSubLocality());
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
