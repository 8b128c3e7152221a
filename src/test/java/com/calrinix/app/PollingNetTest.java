/*
 * Tests PollingNet, the service that checks the Wi-Fi link, together with PollingUtil, which
 * schedules it, HomeActivity, whose film tab follows the link, and the exit behind two Back
 * presses. Polling status, ConfigUtil's link flags and HomeActivity.mHandler are static. setUp
 * therefore stops any polling, drains the stop record that leaves, and clears the flags before
 * each test. One test drives the service by hand through a ServiceController and watches Home's
 * film tab. Another installs ExitTrap to catch System.exit and then checks that polling, its alarm
 * and the joined network are gone.
 */
package com.calrinix.app;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.calrinix.R;
import com.calrinix.activity.DownManageActivity;
import com.calrinix.activity.FilmActivity;
import com.calrinix.activity.HomeActivity;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.PollingUtil;
import com.calrinix.utils.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** Wi-Fi polling: started by the BaseNewActivity screens, tells Home when the cinema link changes; Back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class PollingNetTest {
	private static final String CINEMA = "@xinguang-2.4G";
	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<>());
		// polling state is static: start each test with none running
		PollingUtil.stopPollingService(app, PollingNet.class, PollingNet.ACTION);
		// Drains the entry the stop leaves, so later getNextStoppedService calls see only the
		// test's own stops.
		shadowOf(app).getNextStoppedService();
		ConfigUtil.IS_LINKED = false;
		ConfigUtil.Net_Id = -1;
		// Clears the handler a Home from an earlier test may have left, so no stale screen
		// receives messages.
		HomeActivity.mHandler = null;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// The alarms PollingUtil scheduled through the shadow AlarmManager.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private void connectedTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void aBaseNewScreenStartsPollingOnce() {
		// Any BaseNewActivity screen starts polling as it is set up.
		Robolectric.buildActivity(DownManageActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PollingNet.class.getName(), started.getComponent().getClassName());
		assertEquals(PollingNet.ACTION, started.getAction());
		// and again every polling_time seconds
		assertEquals(1, alarms().size());
		// The repeat interval is polling_time seconds in milliseconds; a polling_time of 10 would
		// give 10000.
		assertEquals(ConfigUtil.polling_time * 1000L, alarms().get(0).getIntervalMs());
		// filterEquals compares action, data, type, class and categories, so the alarm re-sends
		// the same service start.
		assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().filterEquals(started));
		// the next screen finds it running
		Robolectric.buildActivity(FilmActivity.class).setup();
		// The second screen starts nothing and adds no alarm, because polling is already running.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, alarms().size());
	}

	@Test
	public void pollingTellsHomeWhenTheCinemaLinkChanges() {
		// The film tab starts hidden while the app is not linked.
		View film = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.rb_film);
		assertEquals(View.GONE, film.getVisibility());
		// Only created, so each startCommand below runs one check by hand, each with its own start
		// id.
		ServiceController<PollingNet> polling = Robolectric.buildService(PollingNet.class, new Intent(PollingNet.ACTION)).create();
		// on the cinema's Wi-Fi: Home shows the film tab
		connectedTo(CINEMA);
		polling.startCommand(0, 1);
		waitFor(() -> film.getVisibility() == View.VISIBLE);
		// gone from it, and no cinema network in range: Home hides the film tab and says so
		connectedTo("elsewhere");
		polling.startCommand(0, 2);
		waitFor(() -> film.getVisibility() == View.GONE);
		assertFalse(ConfigUtil.IS_LINKED);
		assertEquals("已断开新光院线免费WI-FI连接！", ShadowToast.getTextOfLatestToast());
		// back in range: polling joins the cinema network, the device's first saved one (id 0)
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(CINEMA, "00:11:22:33:44:55", "[ESS]", -50, 2412)));
		polling.startCommand(0, 3);
		waitFor(() -> film.getVisibility() == View.VISIBLE);
		assertEquals(0, ConfigUtil.Net_Id);
		assertEquals("\"" + CINEMA + "\"", shadowOf(wifi).getWifiConfiguration(ConfigUtil.Net_Id).SSID);
		assertTrue(shadowOf(wifi).isNetworkEnabled(ConfigUtil.Net_Id));
		assertEquals("已智能为您切换到新光院线免费WI-FI", ShadowToast.getTextOfLatestToast());
		// lost and linked again and again: Home hides the film tab every time, not just thrice
		shadowOf(wifi).setScanResults(new ArrayList<>());
		// Three rounds with start ids 4/5, 6/7 and 8/9, each losing and regaining the link.
		for (int i = 4; i < 10; i += 2) {
			connectedTo("elsewhere");
			polling.startCommand(0, i);
			waitFor(() -> film.getVisibility() == View.GONE);
			connectedTo(CINEMA);
			polling.startCommand(0, i + 1);
			waitFor(() -> film.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void aCrashEndsTheAppEvenWhenItsLogCannotBeWritten() {
		// a folder holds the log file's name
		new File(Environment.getExternalStorageDirectory(), "log.txt").mkdirs();
		// Calls the main thread's installed handler directly, as a crash would.
		Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backTwiceLeavesTheAppAndOnceOnlyWarns() {
		Activity screen = Robolectric.buildActivity(DownManageActivity.class).setup().get();
		// the cinema network the app joined
		ConfigUtil.Net_Id = wifi.addNetwork(WifiUtil.createWifiConfig(CINEMA, null, WifiUtil.WifiCipherType.WIFICIPHER_NOPASS));
		pressBack(screen);
		assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// One press only warns; polling keeps running.
		assertTrue(PollingUtil.getPollingStatus());
		ExitTrap trap = new ExitTrap();
		// The trap is in place only around the second press and is removed in finally, so later
		// tests can exit or set managers normally.
		System.setSecurityManager(trap);
		try {
			pressBack(screen);
			fail("the app did not exit");
		} catch (SecurityException e) {
			// The app exits with status 0.
			assertEquals(Integer.valueOf(0), trap.status);
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(screen.isFinishing());
		assertFalse(PollingUtil.getPollingStatus());
		assertTrue(alarms().isEmpty());
		assertEquals(PollingNet.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The network saved under Net_Id has been removed from the device's list.
		assertNull(shadowOf(wifi).getWifiConfiguration(ConfigUtil.Net_Id));
	}

	private static void pressBack(Activity screen) {
		// Both down and up are sent, since Back handling can depend on the full press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Turns System.exit into a SecurityException that records the status (the app calls it to leave). */
	private static final class ExitTrap extends SecurityManager {
		/**
		 * Null until checkExit runs.
		 */
		Integer status;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}
}
