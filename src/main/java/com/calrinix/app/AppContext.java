/*
 * Application subclass that holds private status codes, Wi-Fi scan fields and a static
 * connection-callback slot, none of which onCreate touches. Its onCreate only runs the superclass
 * setup.
 */
package com.calrinix.app;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.calrinix.interfaces.IConnectInfo;

import java.util.List;

public class AppContext extends Application{
	private static final String TAG = "AppContext";

	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int GETWIFI = 3;
	private static final int ERROR = 4;
	private static final int HEADWIFI = 5;
	
	private WifiManager wifiManager;
	private List<ScanResult> list;
	
	/**
	 * Static, so one slot is shared by every instance of this class; it starts null.
	 */
	static IConnectInfo connect_info = null;
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
}
