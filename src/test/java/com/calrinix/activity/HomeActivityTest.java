/*
 * Checks HomeActivity's bottom buttons, the tab each one selects, the downloads badge and the film
 * tab's dependence on ConfigUtil.IS_LINKED. setUp starts StandInServer, sets IS_LINKED and empties
 * the stored films so the badge counts only this test's rows. openTab builds a tab's screen from
 * the intent its spec holds, as a device's TabHost would; Robolectric's TabHost makes no tab
 * views, which is why each click also starts the login screen.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.utils.ConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;

import standin.StandInServer;

/** Home: the three tabs behind the bottom buttons, the downloads badge, the film tab only on the cinema Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private ThreadDAOImpl dao;

	@Before
	public void setUp() {
		StandInServer.start();
		// The film tab shows only while this is true; the last test turns it off.
		ConfigUtil.IS_LINKED = true;
		dao = new ThreadDAOImpl(RuntimeEnvironment.getApplication());
		for (FileInfo f : dao.getFileInfos()) {
			dao.deleteFile(f.getId());
		}
	}

	private static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Builds the tab's screen from its intent, as the TabHost of a device would. */
	private static Activity openTab(HomeActivity home, String tag) throws ClassNotFoundException {
		// The tab spec's shadow gives the intent, and its class name picks the Activity subclass
		// to build.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void bottomButtonsSwitchTheTabsAndATabWithoutViewOpensLogin() throws Exception {
		HomeActivity home = home();
		ShadowTabHost tabs = shadowOf(home.getTabHost());
		int[] buttons = { R.id.rb_about, R.id.rb_down, R.id.rb_film };
		Class<?>[] screens = { AboutActivity.class, DownManageActivity.class, FilmActivity.class };
		// Buttons and screens are paired by index, checked in order about, downloads, film.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
			// Robolectric's TabHost makes no tab view, so Home opens the login screen
			assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		}
		// the about tab shows the app's name
		View about = openTab(home, "tab_tag_about").findViewById(android.R.id.content);
		ArrayList<View> named = new ArrayList<>();
		// The about screen passes if any view shows the app name string.
		about.findViewsWithText(named, about.getContext().getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertFalse(named.isEmpty());
	}

	@Test
	public void badgeCountsRunningDownloadsAndHidesAtZero() throws Exception {
		HomeActivity home = home();
		for (int id = 1; id <= 3; id++) {
			FileInfo film = new FileInfo(id, "http://127.0.0.1/films/" + id + ".mp4", "film " + id, 3, 0);
			// Films 1 and 2 are stored as FILEDOWNSTATUS[1] and film 3 as FILEDOWNSTATUS[2]; the
			// badge reads 2, counting the first two only.
			film.setStatus(ConfigUtil.FILEDOWNSTATUS[id == 3 ? 2 : 1]);
			dao.insertFileInfo(film);
		}
		// no external storage: downloads go to the app's files folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity down = openTab(home, "tab_tag_Down");
		// With the card removed the download path is the downloads screen's files folder plus a
		// trailing slash.
		assertEquals(down.getFilesDir() + "/", ConfigUtil.download_path);
		// the downloads tab takes Back only: the volume keys still reach the system
		assertFalse(down.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(View.VISIBLE, home.badge.getVisibility());
		assertEquals("2", home.badge.getText().toString());
		dao.updateFileInfo(1, ConfigUtil.FILEDOWNSTATUS[2]);
		dao.updateFileInfo(2, ConfigUtil.FILEDOWNSTATUS[0]);
		// Once no film is stored as FILEDOWNSTATUS[1], opening another tab leaves the badge
		// invisible, not showing 0.
		openTab(home, "tab_tag_about");
		assertEquals(View.INVISIBLE, home.badge.getVisibility());
	}

	@Test
	public void filmTabHiddenWhileNotLinked() {
		ConfigUtil.IS_LINKED = false;
		HomeActivity home = home();
		assertEquals(View.GONE, home.findViewById(R.id.rb_film).getVisibility());
		// With the film button gone, the downloads button is checked and its tab is current.
		assertTrue(((RadioButton) home.findViewById(R.id.rb_down)).isChecked());
		assertEquals("tab_tag_Down", shadowOf(home.getTabHost()).getCurrentTabSpec().getTag());
	}
}
