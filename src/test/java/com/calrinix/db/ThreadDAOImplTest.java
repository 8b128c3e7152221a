/*
 * Exercises ThreadDAOImpl on the Robolectric application's database. File rows are written,
 * updated and reset by id, and listed by status, score and finish time. Thread rows are stored and
 * updated per url and thread id. Rows outlive a test, so setUp first empties every file row and
 * the thread rows of each file url and of URL. Tests build rows with film and compare listed ids
 * through the string that ids returns.
 */
package com.calrinix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ThreadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The download records: file rows keyed by the film's id, thread rows by url and thread_id. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDAOImplTest {
	private static final String URL = "http://127.0.0.1/films/1.mp4";
	private ThreadDAOImpl db;

	@Before
	public void setUp() {
		db = new ThreadDAOImpl(RuntimeEnvironment.getApplication());
		// DBHelper keeps one helper for the whole class: start from no rows
		for (FileInfo f : db.getFileInfos()) {
			db.deleteFile(f.getId());
			db.deleteThread(f.getUrl());
		}
		// Thread rows can exist with no file row, as in threadRowsAreKeyedByUrlAndThreadId, so the
		// loop above would not reach them.
		db.deleteThread(URL);
	}

	@Test
	public void fileRowKeepsWhatTheDownloadWritesAndIsResetOnDelete() {
		// Before any insert, both lookups still return an object whose id is 0 rather than null,
		// so id 0 is how an absent row shows.
		assertEquals(0, db.getFileInfosById(1).getId());
		assertEquals(0, db.getLastOneInfo().getId());

		// as DownloadTask records a download it starts
		FileInfo film = film(1, 1, "8.6", 0);
		film.setLocal("/sdcard/XGDownloads/a");
		film.setFilesize(2565);
		film.setStart(35);
		film.setEnd(6540);
		db.insertFileInfo(film);
		FileInfo row = db.getFileInfosById(1);
		assertEquals(URL, row.getUrl());
		assertEquals("film 1", row.getFileName());
		assertEquals("/sdcard/XGDownloads/a", row.getLocal());
		assertEquals(2565, row.getFilesize());
		assertEquals(1, row.getStatus());
		assertEquals(35, row.getStart());
		assertEquals(6540, row.getEnd());
		assertEquals("8.6", row.getScore());

		// As the assertions read it: id 1, finish time 1465000000, status 2 and size 2600, which
		// replaces the 2565 written at insert.
		db.updateFileInfoDone(1, 1465000000L, 2, 2600);
		row = db.getFileInfosById(1);
		assertEquals(2, row.getStatus());
		assertEquals(1465000000L, row.getDowntime());
		assertEquals(2600, row.getFilesize());

		// a resumed download, then the reset when its file is deleted: the row stays
		db.updateFileInfo(1, 1, "/sdcard/XGDownloads/b", 0);
		assertEquals("/sdcard/XGDownloads/b", db.getFileInfosById(1).getLocal());
		// After this call the status and finish time are 0 and the local path is null, while the
		// url written at insert is kept.
		db.updateFileInfo(1, 0, null, 0);
		row = db.getFileInfosById(1);
		assertEquals(0, row.getStatus());
		assertNull(row.getLocal());
		assertEquals(0, row.getDowntime());
		assertEquals(URL, row.getUrl());
	}

	@Test
	public void listsByStatusScoreAndLastFinished() {
		List<FileInfo> films = new ArrayList<FileInfo>();
		films.add(film(1, 0, "7.4", 0));
		films.add(film(2, 2, "10", 100));
		films.add(film(3, 1, "9.1", 0));
		films.add(film(4, 2, "8", 99));
		db.insertAllFileInfo(films);

		// Only film 3 has status 1.
		assertEquals("[3]", ids(db.getFileInfos(1)));
		// Film 1, the only row with status 0, is left out.
		assertEquals("[2, 3, 4]", ids(db.getFileInfosDown()));
		assertEquals("[1, 2, 3, 4]", ids(db.getFileInfos()));
		// by number, not as text: "10" first
		assertEquals("[2, 3, 4, 1]", ids(db.getFileInfoOrder("score")));
		// Films 2 and 4 have finish times 100 and 99, so film 2 is the latest.
		assertEquals(2, db.getLastOneInfo().getId());
	}

	@Test
	public void threadRowsAreKeyedByUrlAndThreadId() {
		String other = "http://127.0.0.1/films/2.mp4";
		db.insertThread(new ThreadInfo(1, URL, 1000, 2565, 0));
		db.insertThread(new ThreadInfo(0, URL, 0, 999, 0));
		db.insertThread(new ThreadInfo(1, other, 1500, 3082, 0));

		// Only the row matching both keys changes: thread 1 of URL gets 500, and thread 1 of other
		// keeps 0.
		db.updateThread(URL, 1, 500);
		List<ThreadInfo> threads = db.getThreads(URL);
		assertEquals(2, threads.size());
		// Thread 0 comes first although thread 1 was inserted before it.
		assertEquals(0, threads.get(0).getId());
		assertEquals(999, threads.get(0).getEnd());
		assertEquals(0, threads.get(0).getFinished());
		assertEquals(1000, threads.get(1).getStart());
		assertEquals(2565, threads.get(1).getEnd());
		assertEquals(500, threads.get(1).getFinished());
		assertEquals(0, db.getThreads(other).get(0).getFinished());
		assertTrue(db.isExists(URL, 1));
		// The check is on the pair, and thread 2 was never inserted for URL.
		assertFalse(db.isExists(URL, 2));

		db.deleteThread(URL);
		assertTrue(db.getThreads(URL).isEmpty());
		// Deleting by url removes only that url's rows; the single row of other stays until the
		// next line.
		assertEquals(1, db.getThreads(other).size());
		db.deleteThread(other);
	}

	/**
	 * Every row gets the same URL, the name "film " plus the id, and the given status, score and
	 * finish time.
	 */
	private static FileInfo film(int id, int status, String score, long downtime) {
		FileInfo film = new FileInfo(id, URL, "film " + id, 0, 0);
		film.setStatus(status);
		film.setScore(score);
		film.setDowntime(downtime);
		return film;
	}

	/**
	 * The ids are listed in the order the query returns them, as text such as "[2, 3, 4]", so one
	 * equality checks both membership and order.
	 */
	private static String ids(List<FileInfo> films) {
		List<Integer> ids = new ArrayList<Integer>();
		for (FileInfo f : films) {
			ids.add(f.getId());
		}
		return ids.toString();
	}
}
