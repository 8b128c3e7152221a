/*
 * Connectivity queries. getAPNType reports the active network's type only when it is connected.
 * getSSID returns the current Wi-Fi name as the system gives it.
 */
package com.calrinix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetProperty {

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*），没有网络时为 -1
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none and also gives -1.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return -1;
		}
		return networkInfo.getType();
	}

	/**
	 * 当前连接的 WIFI 的 SSID（系统返回的原样，可能带引号），没有时为 ""
	 */
	public static String getSSID(Context context) {
		// The WifiManager is taken from the application context rather than the caller's context.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return "";
		}
		return wifiInfo.getSSID();
	}
}
