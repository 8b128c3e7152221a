/*
 * Runs the launch flow under Robolectric, with StandInServer answering network calls and an empty
 * Wi-Fi scan list. Each step waits for the next started Intent and builds that activity from it. A
 * first start answers the splash dialog with the negative button, registers a device, and moves
 * from GuideViewActivity to HomeActivity on the last banner. A second start in the same test then
 * goes straight to HomeActivity.
 */
package com.calrinix;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calrinix.activity.GuideViewActivity;
import com.calrinix.activity.HomeActivity;
import com.calrinix.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.StandInServer;

/** The start command: the launcher against the stand-ins, followed to the screen it opens next. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Before
	public void setUp() {
		// The server is started before any activity, so its requests have somewhere to go.
		StandInServer.start();
		// the device sees no Wi-Fi networks around it
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		org.robolectric.Shadows.shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
	}

	@Test
	public void firstStartChecksVersionRegistersAndShowsGuideThenHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.app_version)).getText());
		// waitFor runs the main looper until the dialog exists.
		AlertDialog prompt = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		System.out.println("Splash: " + shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Intent next = nextStarted(splash);
		assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
		// A non-empty device list shows that registration happened during the splash.
		assertFalse(StandInServer.devices.isEmpty());
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, next).setup().get();
		// The pager is polled until it is found.
		ViewPager pager = waitFor(() -> (ViewPager) guide.findViewById(R.id.viewPager));
		System.out.println("Guide: " + pager.getAdapter().getCount() + " banners from the stand-in");
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the last page, index 2, makes the guide start Home.
		pager.setCurrentItem(2);
		Intent home = nextStarted(guide);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		// the first start is over: the next start goes straight to Home
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The second start shows the dialog too, and it is dismissed the same way.
		waitFor(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		System.out.println("Second start: Home");
	}

	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
