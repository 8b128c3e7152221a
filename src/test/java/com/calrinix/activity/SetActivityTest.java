/*
 * Drives SetActivity under Robolectric against StandInServer, whose version value decides whether
 * the version-update row offers an update. setUp starts the server, mounts external storage,
 * builds the activity and then gives the installed package the APP_KEY signature. Before update
 * clicks through the prompt, archive tells the shadow package manager which signature the
 * downloaded APK carries, so the test can check whether the install is started. tearDown puts the
 * server's version back to NEWEST, because one test changes it and the value is shared.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.calrinix.R;
import com.calrinix.utils.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** Settings — version update with the signature check before install, feedback, about us. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
	/** the newest version in stubs/data/version.json; the app is 1.0 */
	private static final String NEWEST = "1.1";
	/**
	 * The installed package's signature, set in setUp; archive pairs downloads with either this
	 * key or a different one, and only a download carrying this key reaches the installer.
	 */
	private static final Signature APP_KEY = new Signature("0a0b0c0d");
	private SetActivity set;

	@Before
	public void setUp() {
		StandInServer.start();
		// Set explicitly rather than trusted from an earlier test, since the version-comparison
		// test changes it.
		StandInServer.version.set(NEWEST);
		// storage mounted: the update goes to the external storage (Robolectric's temp folder)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume, so the clickable rows exist for findViewById.
		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The signature check reads the installed package's signatures from the shadow package
		// manager, so they are set on that shared record.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).signatures = new Signature[] { APP_KEY };
	}

	@After
	public void tearDown() {
		StandInServer.version.set(NEWEST);
	}

	@Test
	public void newerVersionIsPromptedDownloadedAndInstalledOnlyWhenSignedLikeTheApp() throws Exception {
		// The expected name is the fixed prefix plus the offered version plus ".apk", giving
		// splight1.1.apk for NEWEST 1.1; the next line holds only because setUp mounted external
		// storage.
		File apk = new File(ConfigUtil.download_apk_dir, "splight" + NEWEST + ".apk");
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// a download signed with another key is refused
		archive(apk, new Signature("0e0f"));
		update();
		// waitFor polls because the download runs off the main thread, and the refusal appears
		// only as this toast.
		waitFor(() -> "下载出现异常，麻烦您反馈给我们，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		// The file is still written byte for byte from the server's stub APK; only the install
		// step is withheld, so no activity is started.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/spotlight.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(set).getNextStartedActivity());

		// one signed like the installed app goes to the installer
		archive(apk, APP_KEY);
		update();
		// The installer intent must carry the downloaded file's Uri and the APK MIME type for the
		// system to offer the install.
		Intent install = nextStarted(set);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void sameVersionIsUpToDateAndVersionsCompareAsNumbers() {
		// Equal to the app's own 1.0, so the click gives only the toast and no dialog.
		StandInServer.version.set("1.0");
		set.findViewById(R.id.rl_activity_set_VersionUpdate).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// installed 1.9, offered 1.10: an update
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "1.9";
		StandInServer.version.set("1.10");
		set.findViewById(R.id.rl_activity_set_VersionUpdate).performClick();
		// waitFor returns the dialog once it exists, and its message names the offered version.
		assertEquals("软件有新版本:1.10", shadowOf(waitFor(ShadowAlertDialog::getLatestAlertDialog)).getMessage());
	}

	@Test
	public void feedbackAndAboutUsRowsOpenTheirScreens() {
		set.findViewById(R.id.rl_activity_set_OpinionFeedback).performClick();
		assertEquals(OpinionFeedBackActivity.class.getName(), nextStarted(set).getComponent().getClassName());

		// The about-us row acts on Home's static radio_about and its tab host rather than starting
		// an intent, so a Home instance has to exist before the click.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		set.findViewById(R.id.rl_activity_set_AboutUs).performClick();
		assertTrue(HomeActivity.radio_about.isChecked());
		assertEquals("tab_tag_about", home.getTabHost().getCurrentTabTag());
		// Set finishes so that Home, now switched to the about tab, is shown.
		assertTrue(set.isFinishing());
	}

	/** Clicks "version update" and accepts the prompt for the newer version. */
	private void update() {
		set.findViewById(R.id.rl_activity_set_VersionUpdate).performClick();
		// Waits for a dialog that is actually showing, since the latest dialog could be a
		// dismissed one from an earlier click in the same test.
		AlertDialog prompt = waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() ? d : null;
		});
		assertEquals("软件有新版本:" + NEWEST, shadowOf(prompt).getMessage());
		// Accepting the prompt starts the download that the caller then checks.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** What the package manager reads from the downloaded APK: the app's package, signed with key. */
	private void archive(File apk, Signature key) {
		// The shadow returns this info only for the exact absolute path given, so the path must
		// match the file the app downloads.
		PackageInfo info = new PackageInfo();
		info.packageName = set.getPackageName();
		info.signatures = new Signature[] { key };
		shadowOf(set.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
	}
}
