/*
 * Checks that a FileListAdapter row built for a film whose download has not finished turns into a
 * play button once the download completes. The test marks the database record done, tells the
 * adapter through updateUI, and then checks that the same recycled row starts PlayerActivity with
 * that film.
 */
package com.calrinix.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrinix.R;
import com.calrinix.activity.PlayerActivity;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.utils.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** FileListAdapter, built over a film list as FilmActivity builds it. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
	@Test
	public void aRowMarkedCompletedPlaysTheStoredFile() {
		// A plain Activity is enough as the adapter's context and lets the shadow report started
		// activities.
		Activity films = Robolectric.buildActivity(Activity.class).setup().get();
		FileInfo film = new FileInfo(5, ConfigUtil.home_url + "/films/5.mp4", "film 5", 2048, 0);
		film.setDownstatus(1);
		List<FileInfo> list = new ArrayList<FileInfo>();
		list.add(film);
		FileListAdapter adapter = new FileListAdapter(list, films);
		ListView parent = new ListView(films);
		// A null convertView makes the adapter inflate a new row.
		View row = adapter.getView(0, null, parent);

		// the download completes while the row stays on screen
		ThreadDAOImpl db = new ThreadDAOImpl(films);
		// Stored and marked finished with FILEDOWNSTATUS[2], so the database agrees with the
		// status the adapter is given next.
		db.insertFileInfo(film);
		db.updateFileInfoDone(5, 2048, ConfigUtil.FILEDOWNSTATUS[2], 0);
		adapter.updateUI(film, 1, ConfigUtil.FILEDOWNSTATUS[2]);
		// Handing the row back as convertView must return the same view, so the click below
		// reaches the row that is on screen.
		assertSame(row, adapter.getView(0, row, parent));
		row.findViewById(R.id.btn_play_video).performClick();
		Intent play = shadowOf(films).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		// The film is passed as the serializable "fileInfo" extra; its id 5 ties it to the row's
		// film.
		assertEquals(5, ((FileInfo) play.getSerializableExtra("fileInfo")).getId());
	}
}
