/*
 * Background service that, on each start, runs a thread to check whether the device is on a
 * network whose SSID contains one of two fixed texts. If it is not, the thread turns Wi-Fi on,
 * searches the cached scan results for a matching network and saves a profile for it through
 * WifiUtil. Outcomes become message codes posted to handler, which runs on the thread that created
 * the service. The handler updates the shared ConfigUtil.IS_LINKED flag, pings
 * HomeActivity.mHandler with message 0 and shows toasts. The service also shares state through the
 * static connect_info and ConfigUtil.Net_Id.
 */
package com.calrinix.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calrinix.activity.HomeActivity;
import com.calrinix.interfaces.IConnectInfo;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.NetProperty;
import com.calrinix.utils.WifiUtil;

import java.util.List;

public class PollingNet extends Service {

	private WifiManager wifiManager;
	public static final String ACTION = "com.calrinix.app.PollingService";
	private List<ScanResult> list;
	private int shown_time = 0;
	public static final String TAG = "PollingNet";
	static IConnectInfo connect_info = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each start spawns a new thread, so two quick starts can run two polls at the same time.
	 */
	public void onStart(Intent intent, int startId) {
			
		new PollingThread().start(); // 开始轮询
	}
	
	class PollingThread extends Thread {
		
		@Override
		public void run() {
			
			
			Log.i(TAG, "正在轮询....");
			// A type of -1 is taken as no connection. That case and the case of a network without
			// either SSID text both end in ToConnectWIFI.
			if (NetProperty.getAPNType(getApplicationContext()) != -1){
				// The match is a substring test, so an SSID that contains either text anywhere,
				// quoted or with a prefix, counts as the internal AP.
				if (NetProperty.getSSID(getApplicationContext()).
						indexOf("@xinguang-2.4G") == -1&&
							NetProperty.getSSID(getApplicationContext()).
								indexOf("@xinguang-5.8G") == -1){
					Log.w(TAG, "有网，但是未连接到内部AP");
					ToConnectWIFI();
				}else{
					// The linked flag is set only when the home screen has registered its handler;
					// otherwise the thread only logs.
					if (HomeActivity.mHandler != null){
						ConfigUtil.IS_LINKED = true;
						HomeActivity.mHandler.sendEmptyMessage(0);
					}
					Log.i(TAG, "已经连接上指定WIFI");
				}
			}else{
				Log.e(TAG, "无网络情况");
				ToConnectWIFI();
			}
			
		}
	};
	
	
	/**
	 * Runs on the polling thread. getScanResults returns the last completed scan and no new scan
	 * is started here, so Wi-Fi that has only just been enabled can give an empty list, which
	 * posts NET_NOT_FIND_AP.
	 */
	public void ToConnectWIFI(){
		String mWifi = null;
		
		if (wifiManager == null)
			wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		openWifi();
		list = wifiManager.getScanResults();
		
		// The first matching entry in scan order wins. The 5.8G and 2.4G tests are both made on
		// each entry, so 5.8G is not preferred across entries. An "unknown ssid" entry stops the
		// search, and mWifi keeps whatever it held, usually null.
		for(int i=0;i<list.size();i++) 
		{ 
			ScanResult mScanResult = list.get(i);
			//发现wifi SSID被禁用;
			if (mScanResult.SSID.indexOf("unknown ssid") != -1){
				Log.e(TAG, "wifi被禁");
				break;
			}else if(mScanResult.SSID.indexOf("@xinguang-5.8G") != -1){
				mWifi = mScanResult.SSID;
				break;
			}else if(mScanResult.SSID.indexOf("@xinguang-2.4G") != -1){
				mWifi = mScanResult.SSID;
				break;
			}
		}
		
		// isEmpty covers both null (no match) and an empty SSID.
		if (!TextUtils.isEmpty(mWifi)){
			
			Log.i(TAG, "发现wifi："+mWifi);
			ConnectInfo(mWifi, ConfigUtil.SSID_PWD);
		}else{
			handler.sendEmptyMessage(ConfigUtil.NET_NOT_FIND_AP);
		}
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With no home handler, every message is dropped: no flag change, no ping and no
			// toast.
			if(HomeActivity.mHandler == null){
				return;
			}
			switch (msg.what) {
			case ConfigUtil.NET_LINKED_AP_FAILED: // 连接指定wifi失败
				Log.i(TAG, "连接指定wifi失败");
				ConfigUtil.IS_LINKED = false;
				HomeActivity.mHandler.sendEmptyMessage(0);
				
				break;
			case ConfigUtil.NET_LINKED_WITH_AP: // 成功连接
				Log.i(TAG, "成功连接制定wifi");
				// Unlike the disconnect toast, this toast is shown on every success.
				Toast.makeText(getApplicationContext(), "已智能为您切换到新光院线免费WI-FI", Toast.LENGTH_LONG)
				.show();
				ConfigUtil.IS_LINKED = true;
				HomeActivity.mHandler.sendEmptyMessage(0);
				break;
			case ConfigUtil.NET_NOT_FIND_AP:  //未发现指定WIFI
				Log.i(TAG, "未发现指定WIFI");
				// Home is told every time; the disconnect toast is limited to three per service
				// instance. shown_time is never reset.
				ConfigUtil.IS_LINKED = false;
				HomeActivity.mHandler.sendEmptyMessage(0);
				if (shown_time < 3){
					shown_time += 1;
					Toast.makeText(getApplicationContext(), "已断开新光院线免费WI-FI连接！", Toast.LENGTH_LONG)
						.show();
				}
				break;
			}
		}
	};
	/*
	 * 开启wifi
	 */
	private void openWifi() {
		if (wifiManager == null)
			wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}
	
	/**
	 * Saves a network profile for SSID and stores the returned network id in ConfigUtil.Net_Id.
	 * Posts 4 when the id is 0 or more, otherwise (-1) posts 3.
	 */
	public void ConnectInfo(String SSID,String pwd) {
		Log.i(TAG, "启动连接程序："+SSID);
		// A new callback is built and stored in the static field on every call, so the null check
		// below always passes.
		connect_info = new IConnectInfo(){

			public int onConnectClick(String SSID, String pwd,
					WifiUtil.WifiCipherType type) {
				WifiConfiguration wifiConfiguration = WifiUtil
						.createWifiConfig(SSID, pwd, type);
				return WifiUtil.addNetWork(wifiConfiguration,
						getApplicationContext());
			}
		};
		if (connect_info != null) {
			WifiUtil.WifiCipherType type = null;

			// The cipher type comes from ConfigUtil.SSID_PWD, not from the pwd argument. An empty
			// password gives the no-password type; any other password gives a type parsed from a
			// fixed capability string, not from the scan result.
			if(TextUtils.isEmpty(ConfigUtil.SSID_PWD)){
				type = WifiUtil.WifiCipherType.WIFICIPHER_NOPASS;
			} else{
				type = WifiUtil.getWifiCipher("[WPA2-EAP-CCMP][ESS][WPA-EAP-TKIP]");
			}
			// Net_Id is written on the calling thread before the outcome message is posted, so the
			// handler sees the new id.
			ConfigUtil.Net_Id = connect_info.onConnectClick(SSID, pwd, type);
		}
		Log.d(TAG, "wifi id = "+ ConfigUtil.Net_Id);
		if(ConfigUtil.Net_Id >= 0){
			handler.sendEmptyMessage(ConfigUtil.NET_LINKED_WITH_AP);
		}else{
			handler.sendEmptyMessage(ConfigUtil.NET_LINKED_AP_FAILED);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("Service:onDestroy");
	}
}
