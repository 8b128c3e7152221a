/*
 * Runs the startup screen. It asks the server for the latest version and offers to download an
 * update; otherwise it tries to join the target Wi-Fi, then clears expired downloads and opens the
 * guide or home screen. Every stage reports back through the single handler, whose messages chain
 * the steps: check_net_status starts the Wi-Fi check, each of its outcomes leads to NOW_APK_STATE,
 * and that posts GO_HOME or GO_GUIDE. The version response sets version, savePath and mFile, which
 * the download and install steps reuse. The isFirstIn preference triggers activation at start and
 * chooses the guide at the end.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrinix.R;
import com.calrinix.activate.data.AppActivateTool;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ResponseData;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.interfaces.IConnectInfo;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.DownloadApp;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.NetProperty;
import com.calrinix.utils.ToolUtil;
import com.calrinix.utils.WifiUtil;
import com.calrinix.views.LoadingDrawable;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面Activity
 * 
 */
public class SplashActivity extends BaseActivity {
	// 延迟2.5秒
	private static final long SPLASH_DELAY_MILLIS = 2500;
	private static String TAG = "SplashActivity";
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	/**
	 * Handler message codes; they share one switch with the ConfigUtil codes, so Java requires
	 * every case value to be distinct.
	 */
	private static final int check_net_status = 1;
	public static final int NOW_APK_STATE = 88;
	private WifiManager wifiManager;
	List<ScanResult> list;
	private String versionName;
	private String version;
	String savePath;
	/**
	 * The update's download target and the file handed to the installer, set only when the server
	 * reports a newer version.
	 */
	private File mFile = null;
	private ProgressDialog mpProgressDialog;
	/**
	 * Static, so it outlives this activity; each ConnectInfo call replaces it.
	 */
	static IConnectInfo connect_info = null;

	@Override
	protected void init() {
		setContentView(R.layout.welcome);
		mpProgressDialog = new ProgressDialog(this);
		/* 获取程序版本信息 */
		try {
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
			// An empty name is then shown as "v" and passed to the version comparison.
			versionName = "";
		}

		// Activation runs on every launch until the flag is cleared, which happens only after an
		// update download finishes.
		if (sp_userinfo.getBoolean("isFirstIn", true)){
			AppActivateTool.doStartActivate(this);
		}

		ProgressBar bar = (ProgressBar) findViewById(R.id.progress_check_version);
		bar.setIndeterminateDrawable(new LoadingDrawable(this));

		((TextView) findViewById(R.id.app_version)).setText("v" + versionName);
		// The reply arrives in basePostExecute, which either offers an update or starts the Wi-Fi
		// check.
		startListThread(ConfigUtil.url_version_code, null, null);
	}

	/**
	 * Re-read from preferences at NOW_APK_STATE, so it reflects any change made while the splash
	 * was running.
	 */
	boolean isFirstIn = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case check_net_status:
				CheckConnectWIFI();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_HOME:
				goHome();
				break;
			case ConfigUtil.NET_LINKED_AP_FAILED:
				new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("连接蓝湾院线失败，请手动连接").setContentText("连接免费WI-FI：@xinguang-2.4G").setCancelText("取消").setConfirmText("连接").showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								// Cancel skips any further connection attempt and goes straight to
								// cleanup and navigation.
								handler.sendEmptyMessage(NOW_APK_STATE);
							}
						}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								Intent mIntent = new Intent();
								mIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
								mIntent.putExtra("extra_prefs_show_button_bar", true);
								mIntent.putExtra("wifi_enable_next_on_connect", true);
								// Opens the system network picker with request code 1;
								// onActivityResult reruns the Wi-Fi check whatever the picker
								// returns.
								startActivityForResult(mIntent, 1);
							}
						}).show();
				break;
			case ConfigUtil.NET_LINKED_WITH_AP:
				showToast("已智能为您切换到蓝湾院线免费Wi-Fi");
				ConfigUtil.IS_LINKED = true;
				// Both the connected and the not-found outcomes wait SPLASH_DELAY_MILLIS (2500 ms)
				// before cleanup and navigation.
				handler.sendEmptyMessageDelayed(NOW_APK_STATE, SPLASH_DELAY_MILLIS);
				break;
			case ConfigUtil.NET_NOT_FIND_AP:
				handler.sendEmptyMessageDelayed(NOW_APK_STATE, SPLASH_DELAY_MILLIS);
				break;
			case NOW_APK_STATE:
				// 清理过期文件后进入首页或引导页
				checkDue();
				isFirstIn = sp_userinfo.getBoolean("isFirstIn", true);
				if (!isFirstIn) {
					handler.sendEmptyMessage(GO_HOME);
				} else {
					handler.sendEmptyMessage(GO_GUIDE);
				}
				break;
			case ConfigUtil.DOWNLOAD_APK_ERROR:
				Toast.makeText(getApplicationContext(), "下载异常！", 1000).show();
				mpProgressDialog.dismiss();
				// After a failed download, startup falls back to the Wi-Fi check rather than
				// stopping here.
				handler.sendEmptyMessage(check_net_status);
				break;
			case ConfigUtil.DOWNLOAD_APK_START:
				long totalLen = (long) msg.obj;
				// Length and progress are both divided by 1024 so they share one scale, e.g.
				// 5,242,880 gives a max of 5120.
				mpProgressDialog.setMax((int) (totalLen / 1024));
				break;
			case ConfigUtil.DOWNLOAD_APK_DOING:
				long totalFinish = (long) msg.obj;
				mpProgressDialog.setProgress((int) (totalFinish / 1024));
				break;

			case ConfigUtil.DOWNLOAD_APK_DONE:
				mpProgressDialog.dismiss();
				SharedPreferences.Editor editor = sp_userinfo.edit();
				// Cleared before the installer starts, so the next launch goes home and skips
				// activation.
				editor.putBoolean("isFirstIn", false);
				editor.commit();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {
		
	}

	@Override
	public void basePostExecute(ResponseData resp) {
		Log.i(TAG, resp.getStatus() + "resp.getStatus()");
		// A non-success status, empty data or any parse error all lead to the Wi-Fi check, so
		// startup never stalls on the version request.
		if ("success".equals(resp.getStatus())) {
			if (TextUtils.isEmpty(resp.getData())) {
				handler.sendEmptyMessage(check_net_status);
			} else {
				try {
					JSONObject jo = new JSONObject(resp.getData());
					version = jo.getString("version");
					final String link = jo.getString("url");
					String apkName = "splight" + version + ".apk";
					// The name is rebuilt from the server's version string; if File.getName strips
					// anything, such as a path separator, the update is skipped.
					if (!apkName.equals(new File(apkName).getName())) {
						handler.sendEmptyMessage(check_net_status);
						return;
					}
					savePath = ConfigUtil.download_apk_dir + "/" + apkName;
					// The update is offered only when ToolUtil.compareVersion(version,
					// versionName) returns a positive value.
					if (ToolUtil.compareVersion(version, versionName) > 0) {
						mFile = new File(savePath);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("软件有新版本:" + version);
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.sendEmptyMessage(check_net_status);
							}
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								load_apk(link);
							}
						});
						// Not cancelable, so only the two buttons can move the flow on.
						builder.setCancelable(false);
						builder.create();
						builder.show();
					} else {
						handler.sendEmptyMessage(check_net_status);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(check_net_status);
				}
			}
		} else {
			handler.sendEmptyMessage(check_net_status);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handler.sendEmptyMessage(check_net_status);
	}

	/**
	 * 打开wifi功能
	 */
	private void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			Log.i(TAG, "WIFI不可用，打开WIFI");
			wifiManager.setWifiEnabled(true);
		}
	}

	private void CheckConnectWIFI() {
		Log.i(TAG, "自动扫描并连接WIFI" + NetProperty.getSSID(getApplicationContext()));

		// 进入程序后判断是否已经连上免费wifi，如果没连上则扫描并连接
		if ((NetProperty.getSSID(getApplicationContext()).indexOf("@xinguang-2.4G") == -1) && (NetProperty.getSSID(getApplicationContext()).indexOf("@xinguang-5.8G") == -1)) {
			if (wifiManager == null) {
				wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			}
			openWifi();
			String wifi_info = null;
			boolean ban_wifi = false;
			// These are the results of the last completed scan; no new scan is started here.
			list = wifiManager.getScanResults();

			// The first matching entry in list order wins, because both target names break the
			// loop, so a 2.4G entry listed before a 5.8G one is chosen.
			for (int i = 0; i < list.size(); i++) {
				ScanResult scanResult = list.get(i);
				// Any "unknown ssid" entry ends the search at once and reports failure, even if a
				// target appears later.
				if (scanResult.SSID.indexOf("unknown ssid") != -1) {// 扫描到"unknown ssid"
					ban_wifi = true;
					break;
				}
				if (scanResult.SSID.indexOf("@xinguang-5.8G") != -1) {
					wifi_info = scanResult.SSID;
					break;
				} else if (scanResult.SSID.indexOf("@xinguang-2.4G") != -1) {
					wifi_info = scanResult.SSID;
					break;
				}
				Log.e(TAG, "wifi----" + scanResult.SSID);
			}
			Log.d(TAG, "wifi信息：" + wifi_info);

			if (ban_wifi) {
				handler.sendEmptyMessage(ConfigUtil.NET_LINKED_AP_FAILED);
				return;
			}

			if (!TextUtils.isEmpty(wifi_info)) {
				ConnectInfo(wifi_info, ConfigUtil.SSID_PWD);
			} else {
				handler.sendEmptyMessage(ConfigUtil.NET_NOT_FIND_AP);
			}

		} else {
			handler.sendEmptyMessage(ConfigUtil.NET_LINKED_WITH_AP);
		}
	}

	public void ConnectInfo(String SSID, String pwd) {
		connect_info = new IConnectInfo() {
			@Override
			public int onConnectClick(String SSID, String pwd, WifiUtil.WifiCipherType mType) {
				return WifiUtil.addNetWork(WifiUtil.createWifiConfig(SSID, pwd, mType), getApplicationContext());
			}
		};

		if (connect_info != null) {
			WifiUtil.WifiCipherType type;
			// The cipher type depends on ConfigUtil.SSID_PWD, not on the pwd argument.
			if (TextUtils.isEmpty(ConfigUtil.SSID_PWD)) {
				type = WifiUtil.WifiCipherType.WIFICIPHER_NOPASS;
			} else {
				type = WifiUtil.getWifiCipher("[WPA2-EAP-CCMP][ESS][WPA-EAP-TKIP]");
			}
			ConfigUtil.Net_Id = connect_info.onConnectClick(SSID, pwd, type);
		}
		Log.d(TAG, "wifi id = " + ConfigUtil.Net_Id);
		// A network id of zero or more counts as connected; a negative id shows the manual-connect
		// dialog.
		if (ConfigUtil.Net_Id >= 0) {
			handler.sendEmptyMessage(ConfigUtil.NET_LINKED_WITH_AP);
		} else {
			handler.sendEmptyMessage(ConfigUtil.NET_LINKED_AP_FAILED);
		}
	}

	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideViewActivity.class);
		startActivity(intent);
		finish();
	}

	private void checkDue() {

		ThreadDAOImpl check = new ThreadDAOImpl(getApplicationContext());
		List<FileInfo> lists = check.getFileInfos();

		if (lists.size() > 0) {
			for (FileInfo file : lists) {
				// downtime is compared in seconds, e.g. downtime 1000 expires once the current
				// time exceeds 1000 + ConfigUtil.overdue; a downtime of 0 is never treated as
				// expired.
				if ((file.getDowntime() > 0) && ((System.currentTimeMillis() / 1000) - file.getDowntime()) > ConfigUtil.overdue) {
					new FileHelper(getApplicationContext()).deleteFile(file.getLocal());
					// The record is kept but reset, so the same file is not matched again.
					check.updateFileInfo(file.getId(), 0, null, 0);
				}
			}
		}

	}

	private void load_apk(final String url) {
				mpProgressDialog.setCancelable(false);
				mpProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				 mpProgressDialog.show();
				 // The outer catch covers only creating and starting the thread; exceptions inside
				 // run() are only printed.
				 try{
				new Thread() {
					public void run() {
						try {
							// DownloadApp receives the handler, which processes the DOWNLOAD_APK_*
							// cases that set progress and start installation.
							DownloadApp app = new DownloadApp(url, handler, "splight" + version + ".apk", mpProgressDialog, SplashActivity.this);
							app.download();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();}catch(Exception e){
					e.printStackTrace();
					mpProgressDialog.dismiss();
					showToast("下载异常！");
					handler.sendEmptyMessage(check_net_status);
				};
			}
}
