/*
 * Tests DownManageActivity and its list adapter against real ThreadDAOImpl rows and film files
 * copied from stubs/data/films into XGDownloads on mounted external storage. Helpers seed finished
 * or partial downloads, open the activity, fetch laid-out rows after idling the main looper, and
 * confirm the latest dialog. Another helper reads the last DownloadService intent for an action
 * and clears the record. The tests cover the list and size summary, progress broadcasts, stop,
 * play, row delete and cancel, edit-mode selection and bulk delete, and retry after ACTION_FAILED
 * here and in FilmActivity.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ThreadInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.ToolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import standin.StandInServer;

/** DownManageActivity + DownListAdapter: the downloads, their progress, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownManageActivityTest {
	private Application app;
	private ThreadDAOImpl db;
	/**
	 * The list is set by open and read by row.
	 */
	private AbsListView list;

	@Before
	public void setUp() {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Empty scan results mean the screens find no Wi-Fi networks.
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers fixed block counts for the storage root. The remaining-size text is then
		// expected to equal ConfigUtil.BLOCSIZE formatted.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		db = new ThreadDAOImpl(app);
		// Removes every file row and its thread rows so each test starts from an empty list.
		for (FileInfo f : db.getFileInfos()) {
			db.deleteFile(f.getId());
			db.deleteThread(f.getUrl());
		}
	}

	@Test
	public void listsDownloadsWithProgressUsedSizeAndPlays() throws IOException {
		FileInfo done = stored(1, true);
		FileInfo running = stored(2, false);
		stored(3, false);
		// Resetting film 3 to status 0 with no local path keeps it out of the list, so two rows
		// remain.
		db.updateFileInfo(3, 0, null, 0);
		DownManageActivity manager = open();
		assertEquals(2, list.getAdapter().getCount());
		// The used size sums only the two listed films.
		assertEquals("已下载：" + ToolUtil.formartSize(done.getFilesize() + running.getFilesize()) + "/ 剩余："
				+ ToolUtil.formartSize(ConfigUtil.BLOCSIZE), text(manager, R.id.sdSize));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.rl_downed).getVisibility());
		// Row 0 is the finished film 1, whose copied file is 2565 bytes.
		assertEquals(ToolUtil.formartSize(2565), text(row(0), R.id.filesize));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.rl_downding).getVisibility());
		assertEquals("下载", text(row(1), R.id.btn_down));

		// the service reports progress
		running.setDownstatus(2);
		// The broadcast carries 40 percent, 1536 bytes done and 2048 bytes per second. The row
		// shows 1.50 KB of film 2's 3.01 KB total and 2.00 KB/S.
		app.sendBroadcast(new Intent("ACTION_UPDATE").putExtra("fileInfo", running).putExtra("finished", 40)
				.putExtra("done", 1536L).putExtra("sudo", 2048L));
		assertEquals(40, ((ProgressBar) row(1).findViewById(R.id.pb_progress)).getProgress());
		assertEquals("1.50 KB/3.01 KB", text(row(1), R.id.tv_sizeAtotal));
		assertEquals("2.00 KB/S", text(row(1), R.id.tv_speed));
		// With downstatus 2 the row button asks the service to stop film 2.
		row(1).findViewById(R.id.btn_down).performClick();
		assertEquals(2, ((FileInfo) started(DownloadService.ACTION_STOP).getSerializableExtra("fileInfo")).getId());

		row(0).findViewById(R.id.btn_play).performClick();
		// Play starts PlayerActivity with the finished film's local path.
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(done.getLocal(), ((FileInfo) play.getSerializableExtra("fileInfo")).getLocal());
	}

	@Test
	public void rowDeleteAndCancelRemoveFileAndRow() throws IOException {
		FileInfo done = stored(1, true);
		FileInfo running = stored(2, false);
		FileInfo watched = stored(3, true);
		DownManageActivity manager = open();
		// Result code 1 carrying playFileInfo raises a dialog; confirming it deletes the watched
		// film's file and drops its row.
		manager.onActivityResult(0, 1, new Intent().putExtra("playFileInfo", watched));
		confirm();
		assertFalse(new File(watched.getLocal()).exists());
		assertEquals(2, list.getAdapter().getCount());
		// Keeps row 1's view from before the delete so it can be rebound below.
		View stale = row(1);
		row(0).findViewById(R.id.btn_del).performClick();
		confirm();
		assertGone(done);
		assertEquals(1, list.getAdapter().getCount());

		// a recycled row of the same film, bound again at its new position
		list.getAdapter().getView(0, stale, list).findViewById(R.id.btn_cancel).performClick();
		confirm();
		assertGone(running);
		// Cancel also removes the film's thread rows.
		assertTrue(db.getThreads(running.getUrl()).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		// noList is read as a static field of the activity.
		assertEquals(View.VISIBLE, DownManageActivity.noList.getVisibility());
	}

	@Test
	public void editSelectAndDeleteEntries() throws IOException {
		FileInfo done = stored(1, true);
		FileInfo running = stored(2, false);
		DownManageActivity manager = open();
		// Edit mode shows each row's checkbox and the bottom bar.
		manager.findViewById(R.id.tv_activity_down_Edit).performClick();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.cb_item_activity_down_CheckBox).getVisibility());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_activity_down_LLBottom).getVisibility());
		View all = manager.findViewById(R.id.tv_pw_activity_down_Allselect);
		all.performClick();
		// The first click on select-all ticks every row and changes its own label.
		assertEquals("取消全选", text(manager, R.id.tv_pw_activity_down_Allselect));
		assertTrue(((CheckBox) row(1).findViewById(R.id.cb_item_activity_down_CheckBox)).isChecked());
		all.performClick();
		// A second click clears the selection, and the delete button takes the remark colour.
		assertEquals(app.getResources().getColor(R.color.remark),
				((ColorDrawable) manager.findViewById(R.id.tv_pw_activity_down_Delete).getBackground()).getColor());

		// only the ticked entry goes, and its row with it
		row(1).findViewById(R.id.cb_item_activity_down_CheckBox).performClick();
		manager.findViewById(R.id.tv_pw_activity_down_Delete).performClick();
		confirm();
		assertGone(running);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("film 1", text(row(0), R.id.tv_videoName));
		// Film 1's file is untouched because it was not ticked.
		assertTrue(new File(done.getLocal()).exists());

		all.performClick();
		manager.findViewById(R.id.tv_pw_activity_down_Delete).performClick();
		confirm();
		assertGone(done);
		assertEquals(View.VISIBLE, DownManageActivity.noList.getVisibility());
	}

	@Test
	public void aFailedDownloadIsRetriedFromBothLists() throws IOException {
		FileInfo running = stored(2, false);
		open();
		// ACTION_FAILED turns the row's button into a retry.
		app.sendBroadcast(new Intent("ACTION_FAILED").putExtra("fileInfo", running));
		// The retry must send ACTION_START for film 2.
		retry(row(0), R.id.btn_down, 2);

		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		AbsListView filmList = films.findViewById(R.id.film_new_list);
		// Waits for FilmActivity's list to load and takes the item at position 1.
		FileInfo first = waitFor(() -> filmList.getAdapter() != null && filmList.getAdapter().getCount() > 1
				? (FileInfo) filmList.getAdapter().getItem(1) : null);
		app.sendBroadcast(new Intent("ACTION_FAILED").putExtra("fileInfo", first));
		// Idling delivers the failure broadcast before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out children, so the position is offset by the first visible
		// one.
		retry(filmList.getChildAt(1 - filmList.getFirstVisiblePosition()), R.id.btn_continue, first.getId());
	}

	/** A row as DownloadTask leaves it: the film's file in the download folder, finished or not. */
	private FileInfo stored(int id, boolean finished) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "XGDownloads");
		dir.mkdirs();
		File file = new File(dir, "film" + id);
		// Replaces any earlier copy of the film file, and throws if the fixture file is absent.
		Files.copy(Paths.get("stubs/data/films/" + id + ".mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		FileInfo film = new FileInfo(id, ConfigUtil.home_url + "/films/" + id + ".mp4", "film " + id, file.length(), 0);
		film.setLocal(file.getPath());
		// Rows start with FILEDOWNSTATUS[1].
		film.setStatus(ConfigUtil.FILEDOWNSTATUS[1]);
		db.insertFileInfo(film);
		// Finished rows then get FILEDOWNSTATUS[2], a finish time in seconds and the file length.
		// Unfinished rows get one ThreadInfo for the film's URL.
		if (finished) {
			db.updateFileInfoDone(id, System.currentTimeMillis() / 1000, ConfigUtil.FILEDOWNSTATUS[2], file.length());
		} else {
			db.insertThread(new ThreadInfo(0, film.getUrl(), 0, file.length(), 1024));
		}
		return film;
	}

	private DownManageActivity open() {
		DownManageActivity manager = Robolectric.buildActivity(DownManageActivity.class).setup().get();
		// Saved for row, which reads children from this list.
		list = manager.findViewById(R.id.down_list);
		return manager;
	}

	/** The list's row at that position, once the looper has delivered broadcasts and laid it out. */
	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets broadcasts and layout finish, so the row reflects them.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void confirm() {
		// Clicks the confirm button of the most recent dialog, then idles so the resulting work
		// and broadcasts finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertGone(FileInfo film) {
		assertFalse(new File(film.getLocal()).exists());
		FileInfo row = db.getFileInfosById(film.getId());
		// A deleted film keeps its database row with status 0 and no local path.
		assertEquals(0, row.getStatus());
		assertNull(row.getLocal());
		// The service must also have received ACTION_DELETE for that film.
		assertEquals(film.getId(), ((FileInfo) started(DownloadService.ACTION_DELETE).getSerializableExtra("fileInfo")).getId());
	}

	/** The row's button reads "重试" and asks the service to start the film again. */
	private void retry(View row, int button, int id) {
		// The button's text must read "重试" before it is clicked.
		Button retry = row.findViewById(button);
		assertEquals("重试", retry.getText().toString());
		retry.performClick();
		assertEquals(id, ((FileInfo) started(DownloadService.ACTION_START).getSerializableExtra("fileInfo")).getId());
	}

	/** The last start of DownloadService with that action. */
	private Intent started(String action) {
		// Scans every recorded service start and keeps the last one matching the action and
		// DownloadService.
		Intent found = null;
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (action.equals(intent.getAction())
					&& DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		// Clearing the record means the next call sees only starts made after this one.
		shadowOf(app).clearStartedServices();
		assertNotNull("DownloadService not started with " + action, found);
		return found;
	}
}
