/*
 * Exercises SplashActivity's start-up: the version prompt driven by StandInServer, joining the
 * cinema Wi-Fi through the shadow WifiManager, and resetting expired film downloads kept by
 * ThreadDAOImpl. ConfigUtil.IS_LINKED and Net_Id are static, so setUp resets them, empties the
 * scan list and deletes every stored FileInfo, so no test sees another's records. setUp also
 * records the server's version, and tearDown restores it. start builds the activity and answers
 * the first alert dialog; the positive button leads to the download, the negative one to the Wi-Fi
 * step.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.utils.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import standin.StandInServer;

/** The launcher: update prompt and APK download, the cinema Wi-Fi connect, clean-up of expired downloads. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * The scanned SSID; the saved WifiConfiguration holds it in double quotes.
	 */
	private static final String CINEMA = "@xinguang-2.4G";
	private WifiManager wifi;
	private ThreadDAOImpl dao;
	/**
	 * Saved so tearDown can undo tests that change the server's version.
	 */
	private String version;

	@Before
	public void setUp() {
		StandInServer.start();
		// as on a device: the external storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version = StandInServer.version.get();
		Context app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// An empty scan list means no cinema network is in range unless a test adds one.
		shadowOf(wifi).setScanResults(new ArrayList<>());
		// Static flags shared across tests; -1 stands for no network joined by the app.
		ConfigUtil.IS_LINKED = false;
		ConfigUtil.Net_Id = -1;
		dao = new ThreadDAOImpl(app);
		// Removes records left by earlier tests, so ids 1 and 2 in storeFilm are free and lookups
		// find only this test's rows.
		for (FileInfo f : dao.getFileInfos()) {
			dao.deleteFile(f.getId());
		}
	}

	@After
	public void tearDown() {
		StandInServer.version.set(version);
	}

	/** Starts the launcher and answers the update prompt with the given button. */
	private SplashActivity start(int button) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// waitFor returns the dialog once it exists, then the given button answers it.
		waitFor(ShadowAlertDialog::getLatestAlertDialog).getButton(button).performClick();
		return splash;
	}

	@Test
	public void updateConfirmDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// installed 1.9, offered 1.10: an update
		Context app = RuntimeEnvironment.getApplication();
		// The shadow's record for the app package, whose versionName the comparison reads; 1.9
		// against the offered 1.10 is an update only when 10 and 9 are compared as numbers.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		StandInServer.version.set("1.10");
		SplashActivity splash = start(DialogInterface.BUTTON_POSITIVE);
		Intent install = nextStarted(splash);
		File apk = new File(ConfigUtil.download_apk_dir, "splight1.10.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved APK must match the server's stub byte for byte, so a truncated or altered
		// download fails here.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/apk/spotlight.apk")), Files.readAllBytes(apk.toPath()));
		// The launcher finishes once it has handed over to the installer.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void cinemaWifiInRangeIsAddedEnabledAndReported() {
		// a device with no saved networks: the cinema's gets id 0
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(CINEMA, "00:11:22:33:44:55", "[ESS]", -50, 2412)));
		// Declining the update moves on to the Wi-Fi step.
		SplashActivity splash = start(DialogInterface.BUTTON_NEGATIVE);
		// The join runs asynchronously, so the test polls for the flag.
		waitFor(() -> ConfigUtil.IS_LINKED);
		// Net_Id keeps the id addNetwork returned; with no saved networks the shadow hands out 0.
		assertEquals(0, ConfigUtil.Net_Id);
		WifiConfiguration cinema = shadowOf(wifi).getWifiConfiguration(ConfigUtil.Net_Id);
		// WifiConfiguration stores SSIDs wrapped in double quotes, so the bare scanned name is
		// quoted for the comparison.
		assertEquals("\"" + CINEMA + "\"", cinema.SSID);
		assertTrue(shadowOf(wifi).isNetworkEnabled(ConfigUtil.Net_Id));
		assertEquals("已智能为您切换到蓝湾院线免费Wi-Fi", ShadowToast.getTextOfLatestToast());
		assertEquals(GuideViewActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void failedConnectOffersTheWifiPickerAndChecksAgainAfterIt() {
		// Makes addNetwork fail, so the app cannot join on its own and falls back to the manual
		// dialog.
		shadowOf(wifi).setAddNetworkFailure();
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(CINEMA, "00:11:22:33:44:55", "[ESS]", -50, 2412)));
		SplashActivity splash = start(DialogInterface.BUTTON_NEGATIVE);
		// Polls until the latest dialog is the SweetAlertDialog, because the update AlertDialog
		// was shown first.
		Dialog manual = waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog ? ShadowDialog.getLatestDialog() : null);
		manual.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Intent picker = nextStarted(splash);
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.getAction());
		// Opening the picker alone does not count as linked.
		assertFalse(ConfigUtil.IS_LINKED);
		// the user joins the cinema network in the picker and comes back
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID(CINEMA);
		shadowOf(wifi).setConnectionInfo(joined);
		// Returning RESULT_OK to the activity triggers a second check, which now finds the
		// connection info's SSID matching the cinema.
		shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, null);
		waitFor(() -> ConfigUtil.IS_LINKED);
		assertEquals(GuideViewActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void startWithoutUpdateResetsDownloadsOlderThanSevenDays() throws Exception {
		// Same as the app's version, so no prompt appears and the launcher goes straight on.
		StandInServer.version.set("1.0");
		// Eight and six days sit on either side of a seven-day limit.
		File old = storeFilm(1, 8);
		File recent = storeFilm(2, 6);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GuideViewActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The expired record is reset: status 0, no local path, file deleted.
		FileInfo expired = dao.getFileInfosById(1);
		assertFalse(old.exists());
		assertEquals(0, expired.getStatus());
		assertNull(expired.getLocal());
		assertTrue(recent.exists());
		// The recent record keeps its finished status and path.
		assertEquals(ConfigUtil.FILEDOWNSTATUS[2], dao.getFileInfosById(2).getStatus());
		assertEquals(recent.getPath(), dao.getFileInfosById(2).getLocal());
	}

	/** A finished download of film id, downloaded the given number of days ago. */
	private File storeFilm(int id, int daysAgo) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".mp4");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		FileInfo info = new FileInfo(id, "http://127.0.0.1/films/" + id + ".mp4", "film " + id, 3, 3);
		info.setStatus(ConfigUtil.FILEDOWNSTATUS[2]);
		info.setLocal(file.getPath());
		// Downtime is in seconds: daysAgo 8 gives now minus 691200, past seven days (604800),
		// while 6 gives now minus 518400, within it.
		info.setDowntime(System.currentTimeMillis() / 1000 - daysAgo * 86400L);
		dao.insertFileInfo(info);
		return file;
	}
}
