/*
 * Runs an AMap location request, takes a single fix from it, reverse-geocodes that fix into an
 * address and reports both phases to a Handler. start resets the callback count and begins
 * continuous low-power updates with GPS preferred. onLocationChanged drops the first callback,
 * stores the second's coordinates in a static MyLocation and stops updates, and
 * onRegeocodeSearched fills in the address. MSG_LOCATION_FINISH is sent after the address lookup,
 * or directly when the fix fails.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rallato.app.custom.domain.MyLocation;

public class LocationUtils implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	public final static int MSG_LOCATION_START = 0;
	public final static int MSG_LOCATION_FINISH = 1;
	public final static int MSG_LOCATION_STOP = 2;

	private Handler mHandler = null;
	private int locationCount = 0;// 从第二次定位回调开始采用结果
	/**
	 * Static and replaced by each constructor, so getLocation returns the object of the latest
	 * instance.
	 */
	private static MyLocation myLocation;
	private Context mContext;

	public LocationUtils(Context context, Handler handle) {
		mHandler = handle;
		mContext = context;
		myLocation = new MyLocation();
		locationClient = new AMapLocationClient(context);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
	}

	public void start() {
		locationCount = 0;
		initOption();
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(MSG_LOCATION_START);
	}

	// 设置定位参数
	private void initOption() {
		// 设置需要返回地址信息
		locationOption.setNeedAddress(true);
		// 设置不只定位一次
		locationOption.setOnceLocation(false);
		locationOption.setGpsFirst(true);
		// 设置定位间隔,单位毫秒
		String strInterval = "";
		if (!TextUtils.isEmpty(strInterval)) {
			locationOption.setInterval(Long.valueOf(strInterval));
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			locationCount++;
			// Because start resets locationCount to 0, the first callback only counts to 1 and is
			// dropped. The second (count 2) is used and updates are stopped, so a later fix needs
			// another start.
			if (locationCount >= 2) {
				if (aLocation.getErrorCode() == 0) {
					// 获取位置信息
					LogUtils.showI("定位成功-" + aLocation.getLatitude() + "," + aLocation.getLongitude());
					myLocation.setLat(aLocation.getLatitude());
					myLocation.setLon(aLocation.getLongitude());

					// 再获取详细地址
					getAddress(new LatLonPoint(myLocation.getLat(), myLocation.getLon()));
				} else {
					// 定位失败时经纬度设为-1
					myLocation.setLat(-1.0);
					// Coordinates of -1.0 mark a failed fix for readers of getLocation; no address
					// lookup is made in this case.
					myLocation.setLon(-1.0);
					mHandler.sendEmptyMessage(MSG_LOCATION_FINISH);
				}
				locationClient.stopLocation();
			}
		}
	}

	protected void getAddress(final LatLonPoint latLonPoint) {
		LogUtils.showI("逆地理编码");
		GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
		// Searches within 200 metres of the point, in AMap's coordinate system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is AMap's success code; FINISH is sent whether or not an address is found.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				LogUtils.showI("逆地理编码查询成功-" + result.getRegeocodeAddress().getFormatAddress());
				myLocation.setAddr(result.getRegeocodeAddress().getFormatAddress());
			}
		}
		mHandler.sendEmptyMessage(MSG_LOCATION_FINISH);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * 同步定位对象获取Location位置信息
	 */
	public static synchronized MyLocation getLocation() {
		// Latitude and longitude are set before the address arrives, so read this after
		// MSG_LOCATION_FINISH to get both.
		return myLocation;
	}
}
