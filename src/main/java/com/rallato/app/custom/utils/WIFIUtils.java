/*
 * Reports WiFi on/off and connection state through one shared instance that holds the system
 * WifiManager and ConnectivityManager. getWifiInfo builds a map with keys isopen, ssid and bssid,
 * filling ssid and bssid only when WiFi is both open and connected. The overload taking a map
 * first looks for a matching entry there and falls back to the live reading.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * @function:判断wifi的开启和连接状态
 */
public class WIFIUtils {

	private static WifiManager wManager;
	private static ConnectivityManager connManager;
	private static Context mContext;
	private static WIFIUtils mInstance = null;

	/**
	 * The context is stored only on the first call; later contexts are ignored, and the managers
	 * are fetched from that first one.
	 */
	public static WIFIUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WIFIUtils();
			mContext = context;
		}
		if (wManager == null) {
			wManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mInstance;
	}

	/**
	 * 
	 * @description 判断wifi是否开启
	 */
	public boolean isWifiOpen() {
		// WiFi counts as open only when it is enabled and not still in the enabling state.
		if (!wManager.isWifiEnabled()) {
			LogUtils.showI("WiFi未开启");
			return false;
		}
		int nWifiState = wManager.getWifiState();
		if (nWifiState == WifiManager.WIFI_STATE_ENABLING) {
			LogUtils.showI("WiFi未开启");
			return  false;
		}
		LogUtils.showI("WiFi已开启");
		return true;
	}

	/**
	 * 
	 * @description判断wifi是否连接
	 */
	public boolean isWifiConnect() {
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
	
	public HashMap<String, String> getWifiInfo(){
		HashMap<String,String> infoMap = new HashMap<String,String>();
		
		WifiInfo wifiInfo = wManager.getConnectionInfo();
		if(isWifiOpen()){
			infoMap.put("isopen", "yes");
			if(isWifiConnect()){
				// The SSID is reported with its surrounding double quotes removed, and the BSSID
				// in lower case.
				String ssid = wifiInfo.getSSID().replace("\"", "");
				String bssid = wifiInfo.getBSSID().toLowerCase(Locale.getDefault());
				infoMap.put("ssid", ssid);
				infoMap.put("bssid", bssid);
			}else{
				infoMap.put("ssid", "");
				infoMap.put("bssid", "");
			}
		}else{
			infoMap.put("isopen", "no");
			infoMap.put("ssid", "");
			infoMap.put("bssid", "");
		}
		return infoMap;
	}
	
	public HashMap<String, String> getWifiInfo(HashMap<String,String> macMap){
		HashMap<String,String> infoMap = new HashMap<String,String>();
		
		if(macMap != null && macMap.size() > 0){
			// Takes the first entry, in the map's iteration order, whose lower-cased key
			// OOUtils.ivf accepts, and uses its value as the SSID.
			for(Map.Entry<String, String>	entry : macMap.entrySet()){
				String	macStr = entry.getKey().toLowerCase(Locale.getDefault()); 
				if(OOUtils.ivf(macStr)){
					infoMap.put("isopen", "yes");
					infoMap.put("ssid", entry.getValue());
					infoMap.put("bssid", macStr);
					break;
				}
			}
		}
		
		// An empty result here, from a null or empty map or no accepted key, falls back to the
		// live WiFi reading.
		if(infoMap.size() == 0){
			infoMap = getWifiInfo();
		}
		
		return infoMap;
	}
	
}
