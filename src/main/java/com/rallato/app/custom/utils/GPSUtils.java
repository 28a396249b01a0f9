/*
 * Reports whether the GPS location provider is enabled, through one shared instance that keeps a
 * Context.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSUtils {
	private static GPSUtils mInstance;
	private static Context mContext;

	public static GPSUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GPSUtils();
			// The context is stored only on the first call; contexts passed later are ignored.
			mContext = context;
		}
		return mInstance;
	}

	/**
	 * 判断GPS是否开启
	 * @return true 表示开启
	 */
	public boolean isGPSOpened() {
		boolean isNetOpen = false;
		
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// 检查GPS定位是否开启
		isNetOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isNetOpen) {
			LogUtils.showI("GPS已开启");
			return true;
		} else {
			LogUtils.showI("GPS未开启");
			return false;
		}
	}

}
