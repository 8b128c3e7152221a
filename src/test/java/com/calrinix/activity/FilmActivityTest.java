/*
 * Drives FilmActivity under Robolectric against StandInServer, always opening it from
 * HomeActivity's film tab so it gets the intent the tab holds. setUp starts the server, sets
 * ConfigUtil.IS_LINKED and empties the ThreadDAOImpl table, so each test sees only the films it
 * stores. The tests read the ids shown between a MyListView's header and footer rows with ids()
 * and poll with waitFor, because pages load off the main thread. Rows written by store() and
 * intents sent by broadcast() act as DownloadTask would, so the list rows can be checked against
 * download state.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.views.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The film tab's "new" and "hot" lists from the box, their fallback and their rows. */
@RunWith(RobolectricTestRunner.class)
public class FilmActivityTest {
	/** film.php's pages as stubs/data/films.json orders them: newest first, and by score */
	private static final List<Integer> NEW_PAGE_1 = Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
	/**
	 * Each page holds ten of the twelve films; the new list's second page adds 2 and 1, as the
	 * load-more step below expects.
	 */
	private static final List<Integer> HOT_PAGE_1 = Arrays.asList(3, 8, 1, 5, 10, 6, 9, 12, 2, 7);

	private Application app;
	/**
	 * Shared by setUp, store() and the download test, so every test reads and writes one database.
	 */
	private ThreadDAOImpl dao;

	@Before
	public void setUp() {
		// The server must be running before any activity is built, since the lists request their
		// first page on creation.
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// HomeActivityTest shows the film button is GONE while this is false, and open() clicks
		// that button.
		ConfigUtil.IS_LINKED = true;
		dao = new ThreadDAOImpl(app);
		// Every stored row is deleted so the offline test sees exactly the three films it stores,
		// not rows left by another test.
		for (FileInfo stored : dao.getFileInfos()) {
			dao.deleteFile(stored.getId());
		}
	}

	@Test
	public void newListPagesLoadsMoreAndRefreshes() {
		FilmActivity film = open();
		MyListView list = (MyListView) film.findViewById(R.id.film_new_list);
		waitFor(() -> NEW_PAGE_1.equals(ids(list)));

		// The footer loads the next page and appends it, so the expected ids are page one followed
		// by 2 and 1, not a replaced list.
		list.mFooterView.performClick();
		List<Integer> all = new ArrayList<Integer>(NEW_PAGE_1);
		all.addAll(Arrays.asList(2, 1));
		waitFor(() -> all.equals(ids(list)));

		// drag the list down from its top past the header's height, then let go
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves go from y = 30 to 590 in steps of 20, 29 moves in all, before the release at 600.
		for (int y = 30; y <= 600; y += 20) {
			list.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 10, 600, 0));
		// A refresh replaces the list with the first page, so 2 and 1 drop out again.
		waitFor(() -> NEW_PAGE_1.equals(ids(list)));
	}

	@Test
	public void hotListByScoreOpensFilmAndSettings() {
		FilmActivity film = open();
		MyListView hot = (MyListView) film.findViewById(R.id.film_hot_list);
		// The first page must be shown before onRefresh, so that the refresh's answer is still
		// pending when the hot tab is chosen.
		waitFor(() -> ids((MyListView) film.findViewById(R.id.film_new_list)).size() == 10);
		// the new list's refresh is still loading when hot is chosen: each list gets its own films
		film.onRefresh();
		((RadioButton) film.findViewById(R.id.film_hot)).performClick();
		waitFor(() -> HOT_PAGE_1.equals(ids(hot)));
		assertEquals(View.GONE, film.findViewById(R.id.film_new_list).getVisibility());
		// The new list still shows its own page even though its refresh answered after the switch
		// to hot.
		assertEquals(NEW_PAGE_1, ids((MyListView) film.findViewById(R.id.film_new_list)));

		// row 0 is the pull header: row 1 is the best-scored film
		hot.performItemClick(hot.getAdapter().getView(1, null, hot), 1, 1);
		Intent details = nextStarted(film);
		assertEquals(FilmInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(3, ((FileInfo) details.getSerializableExtra("fileInfo")).getId());

		// The settings button starts SetActivity.
		film.findViewById(R.id.rl_activity_film_Set).performClick();
		assertEquals(SetActivity.class.getName(), nextStarted(film).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkListsShowStoredFilms() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back for the one online request below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FilmActivity empty = open();
		waitFor(() -> empty.findViewById(R.id.loadnull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.film_new_list).getVisibility());
		// then the box answers an empty page
		shadowOf(cm).setActiveNetworkInfo(online);
		MyListView emptyList = (MyListView) empty.findViewById(R.id.film_new_list);
		// Page 9 is past the last page, so the answer is an empty page; waitFor then holds until
		// the list has an adapter.
		empty.startListThread(ConfigUtil.filmUrl, new String[] { "p" }, new String[] { "9" });
		waitFor(() -> emptyList.getAdapter());
		// From here on there is no network again, so the lists fall back to stored films.
		shadowOf(cm).setActiveNetworkInfo(null);

		// stored films (as DownloadTask stores them), scores compared as numbers
		store(3, "9.1", 0, null);
		// As text, "9.1" would rank above "10"; as numbers 10 > 9.1 > 6.5, which the hot order
		// below relies on.
		store(12, "10", 0, null);
		store(11, "6.5", 0, null);
		// a retry without network shows them in the list already shown
		empty.findViewById(R.id.loadnull).performClick();
		// The retry fills the list that is already on screen, in the order the films were stored.
		waitFor(() -> Arrays.asList(3, 12, 11).equals(ids(emptyList)));
		FilmActivity film = open();
		MyListView list = (MyListView) film.findViewById(R.id.film_new_list);
		waitFor(() -> Arrays.asList(3, 12, 11).equals(ids(list)));
		// Offline, loading more is turned off.
		assertFalse(list.getPullLoadEnable());
		((RadioButton) film.findViewById(R.id.film_hot)).performClick();
		// Hot ranks by numeric score: 10, 9.1, 6.5 gives films 12, 3, 11.
		waitFor(() -> Arrays.asList(12, 3, 11).equals(ids((MyListView) film.findViewById(R.id.film_hot_list))));
	}

	@Test
	public void downloadBroadcastsShowProgressThenPlay() {
		FilmActivity film = open();
		MyListView list = (MyListView) film.findViewById(R.id.film_new_list);
		waitFor(() -> NEW_PAGE_1.equals(ids(list)));
		// Row 1 is film 12, the first after the header; its score and URL are reused so the stored
		// row matches the list.
		FileInfo info = (FileInfo) list.getItemAtPosition(1);

		// what DownloadTask stores and broadcasts while film 12 downloads
		store(12, info.getScore(), ConfigUtil.FILEDOWNSTATUS[1], "/sdcard/XGDownloads/12");
		FileInfo sent = new FileInfo(12, info.getUrl(), info.getFileName(), 0, 0);
		sent.setDownstatus(2);
		// The update carries a downstatus of 2 and 40 finished; broadcast() idles the looper so
		// the receiver runs before the row is rebuilt.
		broadcast(new Intent("ACTION_UPDATE").putExtra("fileInfo", sent).putExtra("finished", 40));
		// A fresh view for row 1 shows the progress bar at 40, the running-download button label
		// and no play button.
		View row = list.getAdapter().getView(1, null, list);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.pb_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		assertEquals("暂停", ((Button) row.findViewById(R.id.btn_continue)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.btn_play_video).getVisibility());

		// The stored row is marked FILEDOWNSTATUS[2] before ACTION_FINISHED, so the row rebuilt
		// afterwards shows play and hides continue.
		dao.updateFileInfoDone(12, 1, ConfigUtil.FILEDOWNSTATUS[2], 8252);
		broadcast(new Intent("ACTION_FINISHED").putExtra("fileInfo", sent));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.btn_continue).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play_video).getVisibility());
		row.findViewById(R.id.btn_play_video).performClick();
		Intent play = nextStarted(film);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player gets the local path stored for film 12, not the film's URL.
		assertEquals("/sdcard/XGDownloads/12", ((FileInfo) play.getSerializableExtra("fileInfo")).getLocal());
	}

	/** Home's film tab, built from the tab's intent as the TabHost would. */
	private FilmActivity open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rb_film).performClick();
		// The shadow of the current tab spec gives the intent the tab would start, which is then
		// used to build FilmActivity.
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(home.getTabHost()).getCurrentTabSpec());
		assertEquals(FilmActivity.class.getName(), tab.getContentAsIntent().getComponent().getClassName());
		return Robolectric.buildActivity(FilmActivity.class, tab.getContentAsIntent()).setup().get();
	}

	private static List<Integer> ids(MyListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer rows are skipped; a null adapter yields an empty list, so waitFor
		// keeps polling until one is set.
		for (int k = list.getHeaderViewsCount(); adapter != null && k < adapter.getCount() - list.getFooterViewsCount(); k++) {
			ids.add(((FileInfo) adapter.getItem(k)).getId());
		}
		return ids;
	}

	private void store(int id, String score, int status, String local) {
		// Each stored film gets a URL and name built from its id, and zeros for the last two
		// constructor fields.
		FileInfo info = new FileInfo(id, "http://127.0.0.1/films/" + id + ".mp4", "film " + id, 0, 0);
		info.setScore(score);
		info.setStatus(status);
		info.setLocal(local);
		dao.insertFileInfo(info);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the registered receivers before the caller checks the views.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
