/*
 * Drives DownloadService by calling onStartCommand with FileInfo intents, as the screens send
 * them. It checks the saved bytes, the rows kept by ThreadDAOImpl, notifications, toasts and the
 * broadcasts the service sends. setUp starts StandInServer and, once per JVM, a second HttpServer
 * whose handler serve holds, drops or ignores ranged requests according to the static gate,
 * failRange and ignoreRange. Each test resets those flags, DownloadService.mTasks and all rows,
 * and collects every broadcast. Saved files are compared with the films under stubs/data/films.
 */
package com.calrinix.service;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;

import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.utils.ConfigUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** DownloadService + DownloadTask + ThreadDAOImpl: ranged downloads of the box's films. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/*
	 * A second server on 127.0.0.1 serving the stand-in's film files, for what the stand-in
	 * can't do: hold ranged answers after their first KB until the gate opens (downloads that are
	 * still running), drop the connection on a ranged request (a broken link), or answer it
	 * with the whole file (a server without ranges).
	 */
	private static HttpServer films;
	/**
	 * Set by the test thread and read by server threads, hence volatile; while it is non-null,
	 * serve holds each ranged answer after its first KB until the latch opens.
	 */
	private static volatile CountDownLatch gate;
	/**
	 * When set, serve closes any request carrying a Range header without answering it.
	 */
	private static volatile boolean failRange;
	/**
	 * When set, a ranged request gets a 200 with the whole file instead of a 206 from the asked
	 * offset.
	 */
	private static volatile boolean ignoreRange;

	/**
	 * Filled by the receiver registered in setUp, in arrival order; received scans it.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private Application app;
	private ThreadDAOImpl db;
	private DownloadService service;

	@Before
	public void setUp() throws IOException {
		StandInServer.start();
		// The server is static and made once, so its port, and therefore every url from held,
		// stays the same for all tests.
		if (films == null) {
			films = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			films.createContext("/films/", DownloadServiceTest::serve);
			// Daemon threads, so handlers still blocked on a gate cannot keep the JVM alive.
			films.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			films.start();
		}
		// Resets what an earlier test set, so a latch left closed cannot hold this test's
		// downloads.
		gate = null;
		failRange = ignoreRange = false;
		app = RuntimeEnvironment.getApplication();
		// a mounted external storage with room for the films; the path as BaseActivity sets it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConfigUtil.download_path = Environment.getExternalStorageDirectory() + "/XGDownloads/";
		// Registers plenty of free blocks on external storage;
		// refusesMissingFilmsAndDownloadsWithoutRoom lowers them to get the no-room refusal.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// the device's notification sound, played when a download finishes
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo());
		// mTasks is static and outlives each service, so it is cleared before a new one is built.
		DownloadService.mTasks = null;
		db = new ThreadDAOImpl(app);
		for (FileInfo f : db.getFileInfos()) {
			db.deleteFile(f.getId());
			db.deleteThread(f.getUrl());
		}
		IntentFilter filter = new IntentFilter();
		// Only these four actions are recorded; any other broadcast is ignored.
		for (String action : new String[] { "ACTION_UPDATE", "ACTION_FINISHED", "ACTION_FAILED", "ACTION_DELETE" }) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// create() runs onCreate; commands are then passed straight to onStartCommand on this
		// instance.
		service = Robolectric.buildService(DownloadService.class).create().get();
	}

	@Test
	public void downloadsTheFilmThenDeleteDropsIt() throws Exception {
		// Served by StandInServer, not by the films server, so none of serve's flags touch this
		// download.
		String url = ConfigUtil.home_url + "/films/1.mp4";
		command(DownloadService.ACTION_START, 1, url);
		FileInfo row = finished(1);
		assertArrayEquals(bytes(1), read(row.getLocal()));
		assertEquals(bytes(1).length, row.getFilesize());
		assertTrue(row.getLocal().startsWith(ConfigUtil.download_path));
		// Once finished, the film's thread rows are gone and only its file row stays.
		assertTrue(db.getThreads(url).isEmpty());
		assertNotNull(shadowOf(notifications()).getNotification(1));
		assertFalse(DownloadService.mTasks.containsKey(1));
		// and nothing goes on after the end: no second try, no failure
		awaitEnd("$DownloadThread");
		// Running the main looper's pending messages lets any late failure broadcast arrive before
		// the check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(received("ACTION_FAILED", 1));

		command(DownloadService.ACTION_DELETE, 1, url);
		waitFor(() -> received("ACTION_DELETE", 1));
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void twoRunAtATimeEachIntoItsOwnFile() throws Exception {
		// The closed gate keeps films 1 and 2 running after their first KB, so both stay in mTasks
		// while a third is tried.
		gate = new CountDownLatch(1);
		command(DownloadService.ACTION_START, 1, held(1));
		command(DownloadService.ACTION_START, 2, held(2));
		// a third is refused while the first two are still being set up
		command(DownloadService.ACTION_START, 3, held(3));
		// both init threads are done before the main looper runs their MSG_INITs
		awaitEnd("$InitThread");
		waitFor(() -> DownloadService.mTasks.size() == 2);

		// This start comes after both tasks are registered, so it is refused because two tasks are
		// already running.
		command(DownloadService.ACTION_START, 3, held(3));
		waitFor(() -> "下载任务已满,请稍后".equals(ShadowToast.getTextOfLatestToast()));
		// The refused film gets no file row, and the lookup returns the empty object with id 0.
		assertEquals(0, db.getFileInfosById(3).getId());

		// Opening the gate lets both held answers send the rest of their files.
		gate.countDown();
		FileInfo one = finished(1);
		FileInfo two = finished(2);
		assertNotEquals(one.getLocal(), two.getLocal());
		assertArrayEquals(bytes(1), read(one.getLocal()));
		assertArrayEquals(bytes(2), read(two.getLocal()));
	}

	@Test
	public void pauseThenResumeFinishesWithTheSameBytes() throws Exception {
		gate = new CountDownLatch(1);
		command(DownloadService.ACTION_START, 12, held(12));
		// The stop is sent only once the task is registered.
		waitFor(() -> DownloadService.mTasks.containsKey(12));
		command(DownloadService.ACTION_STOP, 12, held(12));
		Intent paused = waitFor(() -> received("ACTION_UPDATE", 12));
		assertEquals(DownloadService.STATUS_PAUSED, ((FileInfo) paused.getSerializableExtra("fileInfo")).getDownstatus());
		// Releases the held answer, so the paused download thread is no longer blocked.
		gate.countDown();
		// the task saves how far it got and stops there
		long done = waitFor(() -> {
			long saved = db.getThreads(held(12)).get(0).getFinished();
			// Returning null keeps waitFor polling until a nonzero finished count is stored.
			return saved > 0 ? saved : null;
		});
		// Fewer bytes than the whole film are saved, so the download stopped short of its end.
		assertTrue(done < bytes(12).length);
		assertEquals(ConfigUtil.FILEDOWNSTATUS[1], db.getFileInfosById(12).getStatus());

		// With no gate, the restarted download is answered in full without a hold.
		gate = null;
		command(DownloadService.ACTION_START, 12, held(12));
		assertArrayEquals(bytes(12), read(finished(12).getLocal()));
	}

	@Test
	public void aFailedDownloadIsBroadcastAndRetryCompletes() throws Exception {
		// The download's ranged request is closed unanswered, so it fails and the service drops
		// its task.
		failRange = true;
		command(DownloadService.ACTION_START, 5, held(5));
		waitFor(() -> received("ACTION_FAILED", 5));
		assertFalse(DownloadService.mTasks.containsKey(5));

		failRange = false;
		// The same id can start again once the failed task has left mTasks.
		command(DownloadService.ACTION_START, 5, held(5));
		assertArrayEquals(bytes(5), read(finished(5).getLocal()));

		// a 200 with the whole file for a ranged request is a failure too
		ignoreRange = true;
		command(DownloadService.ACTION_START, 6, held(6));
		waitFor(() -> received("ACTION_FAILED", 6));
	}

	@Test
	public void refusesMissingFilmsAndDownloadsWithoutRoom() throws Exception {
		// StandInServer has no such film, so the refusal toast begins with the 404 text.
		command(DownloadService.ACTION_START, 7, ConfigUtil.home_url + "/films/404.mp4");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("404错误"));

		// With almost no free blocks the start is refused, and it leaves no file row and no task.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
		command(DownloadService.ACTION_START, 8, ConfigUtil.home_url + "/films/8.mp4");
		waitFor(() -> "空间不足，无法下载到本地".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(db.getFileInfos().isEmpty());
		assertTrue(DownloadService.mTasks.isEmpty());
		// no external storage: the room is that of the files folder, where BaseActivity puts downloads
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ConfigUtil.download_path = app.getFilesDir() + "/";
		ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
		command(DownloadService.ACTION_START, 8, ConfigUtil.home_url + "/films/8.mp4");
		assertTrue(finished(8).getLocal().startsWith(ConfigUtil.download_path));
	}

	/** Waits until no thread of the app's given kind is alive. */
	private static void awaitEnd(String kind) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().endsWith(kind))) {
			Thread.sleep(10);
		}
	}

	/**
	 * A url on the films server, where gate and the flags apply; the id picks
	 * stubs/data/films/<id>.mp4.
	 */
	private static String held(int id) {
		return "http://127.0.0.1:" + films.getAddress().getPort() + "/films/" + id + ".mp4";
	}

	/** The command as the screens send it, with the film as FilmActivity builds it from film.php. */
	private void command(String action, int id, String url) {
		FileInfo film = new FileInfo(id, url, "film " + id, 0, 0);
		film.setDownstatus(1);
		// Called directly on the test thread, with flags 0 and start id 1.
		service.onStartCommand(new Intent(app, DownloadService.class).setAction(action).putExtra("fileInfo", film), 0, 1);
	}

	/**
	 * The first matching intent, or null while none has come, which suits a waitFor condition.
	 */
	private Intent received(String action, int id) {
		for (Intent intent : broadcasts) {
			if (action.equals(intent.getAction()) && ((FileInfo) intent.getSerializableExtra("fileInfo")).getId() == id) {
				return intent;
			}
		}
		return null;
	}

	/** The film's row once ACTION_FINISHED came for it: it is in FILEDOWNSTATUS[2]. */
	private FileInfo finished(int id) {
		waitFor(() -> received("ACTION_FINISHED", id));
		FileInfo row = db.getFileInfosById(id);
		assertEquals(ConfigUtil.FILEDOWNSTATUS[2], row.getStatus());
		return row;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static byte[] bytes(int id) throws IOException {
		return Files.readAllBytes(Paths.get("stubs/data/films/" + id + ".mp4"));
	}

	private static byte[] read(String path) throws IOException {
		// A missing file reads as empty, so a byte comparison fails as a mismatch instead of
		// throwing.
		return new File(path).isFile() ? Files.readAllBytes(Paths.get(path)) : new byte[0];
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			// The request path maps onto stubs/data, so /films/3.mp4 reads stubs/data/films/3.mp4.
			byte[] file = Files.readAllBytes(Paths.get("stubs/data" + ex.getRequestURI().getPath()));
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && failRange) {
				ex.close();
				return;
			}
			boolean whole = range == null || ignoreRange;
			// Only the start of "bytes=N-" is used, and the answer always runs to the end of the
			// file: "bytes=1024-" on a 5000-byte file gives a 206 with 3976 bytes.
			int from = whole ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			ex.sendResponseHeaders(whole ? 200 : 206, file.length - from);
			OutputStream out = ex.getResponseBody();
			// At most 1 KB is sent before any hold, fewer if less remains.
			int first = Math.min(1024, file.length - from);
			out.write(file, from, first);
			out.flush();
			// Read once, so a test that replaces gate meanwhile does not change which latch this
			// answer waits on.
			CountDownLatch held = gate;
			if (!whole && held != null) {
				// The wait ends after 10 seconds even if the gate never opens, and the rest is
				// then sent anyway.
				held.await(10, TimeUnit.SECONDS);
			}
			out.write(file, from + first, file.length - from - first);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag; finally still closes the exchange.
			Thread.currentThread().interrupt();
		} finally {
			ex.close();
		}
	}
}
