/*
 * Registers the device with the server at startup and keeps a result string in private
 * preferences. doStartActivate builds an adapter whose URL is ConfigUtil.stat_api and whose body
 * is a form-encoded string of device id, model, OS version and app version. It hands both, with an
 * APPStartActivateProgressInvokeSimple callback, to a new ActivateThread. storeData writes a given
 * string under activate_data in the userinfo preferences.
 */
package com.calrinix.activate.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.calrinix.activate.ActivateDataSimpleAdapter;
import com.calrinix.activate.ActivateThread;
import com.calrinix.utils.ConfigUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppActivateTool {

	private static final String SP_NAME = "userinfo";// 应用的 SharedPreferences
	private static final String KEY_ACTIVATE_DATA = "activate_data";

	/**
	 * 首次启动时向 ConfigUtil.stat_api 登记设备（GET），结果交给 APPStartActivateProgressInvokeSimple
	 */
	public static void doStartActivate(final Context context) {
		ActivateDataSimpleAdapter adapter = new ActivateDataSimpleAdapter() {
			@Override
			public String generateUrl() {
				return ConfigUtil.stat_api;
			}

			@Override
			public String generatePostData() {
				// ANDROID_ID can come back null; encode turns null into an empty value rather than
				// the text "null".
				String deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				String version;
				try {
					version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (Exception e) {
					version = "";
				}
				// Each value is URL-encoded, so a model "X 1" is sent as model=X+1 and cannot
				// break the & separators.
				return "device_id=" + encode(deviceId)
						+ "&model=" + encode(Build.MODEL)
						+ "&os=android"
						+ "&os_version=" + encode(Build.VERSION.RELEASE)
						+ "&app_version=" + encode(version);
			}
		};
		// Both adapter methods run here on the calling thread before the thread starts, so the
		// Settings and PackageManager reads happen there.
		new ActivateThread(0, context, new APPStartActivateProgressInvokeSimple(context),
				adapter.generateUrl(), adapter.generatePostData()).start();
	}

	/**
	 * 保存激活数据
	 */
	public static void storeData(Context context, String data) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks until the preferences file is updated.
		sp.edit().putString(KEY_ACTIVATE_DATA, data).commit();
	}

	/**
	 * Returns an empty string for null input or if UTF-8 is unavailable, never null.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
