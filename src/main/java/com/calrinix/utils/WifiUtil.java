/*
 * Builds, adds and removes Wi-Fi network configurations through the deprecated WifiConfiguration
 * API. getWifiCipher classifies a scan result's capabilities text, and createWifiConfig turns an
 * SSID, a password and that type into a configuration. addNetWork registers and enables the
 * configuration, and removeWifi takes the id that addNetWork returned. Nothing is kept between
 * calls, and both system calls fetch WifiManager from the application context each time.
 */
package com.calrinix.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiUtil {

	/**
	 * WIFI 的加密方式
	 */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	/**
	 * 根据扫描结果的 capabilities 判断加密方式
	 */
	public static WifiCipherType getWifiCipher(String capabilities) {
		// Null or empty text gives INVALID, and createWifiConfig treats that like an open network
		// because it falls through to the final branch.
		if (TextUtils.isEmpty(capabilities)) {
			return WifiCipherType.WIFICIPHER_INVALID;
		} else if (capabilities.contains("WEP")) {
			return WifiCipherType.WIFICIPHER_WEP;
		} else if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
			// WEP is tested first, so text naming both, e.g. "[WEP][WPA]", counts as WEP.
			// "[WPA2-PSK-CCMP][ESS]" lands here, and "[ESS]" alone counts as open.
			return WifiCipherType.WIFICIPHER_WPA;
		} else {
			return WifiCipherType.WIFICIPHER_NOPASS;
		}
	}

	/**
	 * 生成连接 SSID 的配置
	 */
	@SuppressWarnings("deprecation")
	public static WifiConfiguration createWifiConfig(String SSID, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// All five bit sets are cleared so that only the bits set below take effect.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// The SSID goes in double quotes, so MyNet is stored with the quote marks around it.
		config.SSID = "\"" + SSID + "\"";

		if (type == WifiCipherType.WIFICIPHER_WEP) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// Both TKIP and CCMP are allowed, so either cipher the access point offers can match.
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		} else {
			// 无密码
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * 添加网络并连接，返回网络 id，失败时为 -1
	 */
	@SuppressWarnings("deprecation")
	public static int addNetWork(WifiConfiguration config, Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int netId = wifiManager.addNetwork(config);
		if (netId != -1) {
			// Passing true disables the other saved networks so the device tries this one. Nothing
			// is enabled when addNetwork returned -1.
			wifiManager.enableNetwork(netId, true);
		}
		return netId;
	}

	/**
	 * 断开并移除指定 id 的网络
	 */
	@SuppressWarnings("deprecation")
	public static void removeWifi(Context context, int netId) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.disableNetwork(netId);
		wifiManager.removeNetwork(netId);
	}
}
