/*
 * Checks FilmInfoActivity as opened from the film list: setUp clears stored films and
 * DownloadService.mTasks, builds FilmActivity, waits for its list and clicks row 1 to capture the
 * intent it starts. Each test builds FilmInfoActivity through open() from that intent, or from a
 * copy carrying a changed FileInfo, and reads views with text(). The tests compare what is shown
 * with StandInServer's data and counters, with the stored download state and with the download the
 * activity starts.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.views.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** A film's details, opened from the film list, with like, download, play and posters. */
@RunWith(RobolectricTestRunner.class)
public class FilmInfoActivityTest {
	/** the intent FilmActivity builds for its first row: film 12 of stubs/data/films.json */
	private Intent details;

	@Before
	public void setUp() {
		StandInServer.start();
		ThreadDAOImpl dao = new ThreadDAOImpl(RuntimeEnvironment.getApplication());
		for (FileInfo stored : dao.getFileInfos()) {
			dao.deleteFile(stored.getId());
		}
		// With no task map left by an earlier test, a film stored as downloading has no running
		// task.
		DownloadService.mTasks = null;
		FilmActivity film = Robolectric.buildActivity(FilmActivity.class).setup().get();
		MyListView list = (MyListView) film.findViewById(R.id.film_new_list);
		waitFor(() -> list.getAdapter());
		// Row 1 is the first film after the header, film 12.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		details = nextStarted(film);
	}

	@Test
	public void showsFilmAndItsPosters() {
		FilmInfoActivity info = open(details);
		assertEquals("长城守夜人", text(info, R.id.tv_filename));
		assertEquals("导演：孙启明", text(info, R.id.tv_director));
		assertEquals("主演：马骁, 白露, 郑一鸣", text(info, R.id.tv_actor));
		assertEquals("古装/动作", text(info, R.id.tv_type));
		assertEquals("　　明朝末年，一座边关烽火台上的七名守夜人，要在援军到来之前守住最后一夜。", text(info, R.id.tv_intro));
		assertEquals(3.8f, ((RatingBar) info.findViewById(R.id.rb_score)).getRating(), 0.01f);
		LinearLayout strip = (LinearLayout) info.findViewById(R.id.ll_film_detail_activity_GroupFilmPoster);
		// The poster strip holds three views and the comment list two rows; row 1 is checked for
		// author and text.
		assertEquals(3, strip.getChildCount());
		ListView comments = (ListView) info.findViewById(R.id.lv_film_detail_activity_FilmRemark);
		assertEquals(2, comments.getAdapter().getCount());
		View row = comments.getAdapter().getView(1, null, comments);
		assertEquals("小北", ((TextView) row.findViewById(R.id.tv_item_remark_author)).getText().toString());
		assertEquals("打戏好看", ((TextView) row.findViewById(R.id.tv_item_remark_content)).getText().toString());

		// Clicking the strip opens PosterDetaiActivity, and clicking its poster group finishes it.
		strip.performClick();
		Intent next = nextStarted(info);
		assertEquals(PosterDetaiActivity.class.getName(), next.getComponent().getClassName());
		PosterDetaiActivity posters = Robolectric.buildActivity(PosterDetaiActivity.class, next).setup().get();
		LinearLayout group = (LinearLayout) posters.findViewById(R.id.ll_activity_detail_GroupFilmPoster);
		assertEquals(3, group.getChildCount());
		group.performClick();
		assertTrue(posters.isFinishing());

		// a film not yet rated opens with an empty bar
		FileInfo unrated = (FileInfo) details.getSerializableExtra("fileInfo");
		unrated.setScore("");
		// With an empty score string the rating bar opens at 0.
		assertEquals(0f, ((RatingBar) open(new Intent(details).putExtra("fileInfo", unrated)).findViewById(R.id.rb_score)).getRating(), 0f);
	}

	@Test
	public void likeCountsOnceAtTheBox() {
		// The count is null if film 12 has never been liked, and is then taken as 0.
		Integer before = StandInServer.likes.get(12);
		FilmInfoActivity info = open(details);
		info.findViewById(R.id.iv_on_interactive_activity_detail).performClick();
		waitFor(() -> "已赞".equals(text(info, R.id.tv_like)));
		// One click adds exactly one like at the server.
		assertEquals((before == null ? 0 : before) + 1, StandInServer.likes.get(12).intValue());

		// the like is remembered: the film's details open liked, the like view no longer clickable,
		// also while stored as downloading with no task running, and once downloaded
		FileInfo stored = (FileInfo) details.getSerializableExtra("fileInfo");
		// The row is stored as FILEDOWNSTATUS[1] while mTasks is null, so it is downloading with
		// no task running.
		stored.setStatus(ConfigUtil.FILEDOWNSTATUS[1]);
		ThreadDAOImpl dao = new ThreadDAOImpl(info);
		dao.insertFileInfo(stored);
		assertEquals("已赞", text(open(details), R.id.tv_like));
		// Marked FILEDOWNSTATUS[2], the download button turns to its play label and the like view
		// stays set and not clickable.
		dao.updateFileInfoDone(12, 1, ConfigUtil.FILEDOWNSTATUS[2], 8252);
		FilmInfoActivity again = open(details);
		assertEquals("播  放", text(again, R.id.download));
		assertEquals("已赞", text(again, R.id.tv_like));
		assertFalse(again.findViewById(R.id.iv_on_interactive_activity_detail).isClickable());

		// a film the box no longer has: its refusal is shown and nothing is remembered
		FileInfo gone = (FileInfo) details.getSerializableExtra("fileInfo");
		// Id 999 is not known to the server: a toast shows its answer and the like label keeps its
		// unliked text.
		gone.setId(999);
		FilmInfoActivity refused = open(new Intent(details).putExtra("fileInfo", gone));
		refused.findViewById(R.id.iv_on_interactive_activity_detail).performClick();
		waitFor(() -> "影片不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点赞", text(refused, R.id.tv_like));
	}

	/** Once downloaded, the button plays the film (PlayVideo needs the activity). */
	@Test
	public void downloadThenPlay() {
		// a phone with a mounted card that has room
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs figures are registered for the card so the activity's free-space check finds
		// room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		FilmInfoActivity info = open(details);
		TextView download = (TextView) info.findViewById(R.id.download);
		// Clearing first makes the next started service the one the click starts.
		shadowOf(info).clearStartedServices();
		download.performClick();
		Intent start = shadowOf(info).getNextStartedService();
		assertEquals(DownloadService.ACTION_START, start.getAction());
		assertEquals(12, ((FileInfo) start.getSerializableExtra("fileInfo")).getId());

		// The real DownloadService runs with that intent and start id 1, so the film is downloaded
		// from the server.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		waitFor(() -> "播  放".equals(download.getText().toString()));
		download.performClick();
		// The second click, on the play label, starts PlayerActivity with the film's local file.
		Intent play = nextStarted(info);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		File local = new File(((FileInfo) play.getSerializableExtra("fileInfo")).getLocal());
		// DownloadTask announces the end before it closes the file: the whole film lands shortly after
		waitFor(() -> local.length() == new File("stubs/data/films/12.mp4").length());
	}

	private static FilmInfoActivity open(Intent intent) {
		return Robolectric.buildActivity(FilmInfoActivity.class, intent).setup().get();
	}

	private static String text(FilmInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
