/*
 * Tests PlayerActivity with ShadowMediaPlayer, for a downloaded film started from the downloads
 * list, a network film started by PlayVideo and a film that fails to load. setUp copies film 1
 * into a temporary file, registers 6720 s media for both its local path and its URL, captures each
 * new player's shadow into media and stores the film as FILEDOWNSTATUS[2]. show() builds the
 * activity through controller and creates its surface by hand; play() also waits until the film is
 * playing. The tests then drive clicks, seek bar, touch drags, key events and broadcasts, and
 * check the player's position, volume, brightness, toasts and the result handed back.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.player.BatteryView;
import com.calrinix.player.PlayVideo;
import com.calrinix.utils.ConfigUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;

/** The player, started by PlayVideo from a downloaded film or a network URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlayerActivityTest {
	/**
	 * The length in milliseconds, 6720 s, given to both registered data sources.
	 */
	private static final int DURATION = 6720000;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context app;
	private FileInfo film;
	private File local;
	/**
	 * Set by the create listener each time a MediaPlayer is made, so it is the latest player's
	 * shadow.
	 */
	private ShadowMediaPlayer media;
	/**
	 * Kept so a test can change configuration or destroy the activity it was built with.
	 */
	private ActivityController<PlayerActivity> controller;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// film 1 of the stand-in, downloaded: intro ends at 35 s, credits start at 6540 s
		local = tmp.newFile("1.mp4");
		// Working on a copy means the deletion checked below removes only the temporary file.
		Files.copy(Paths.get("stubs/data/films/1.mp4"), local.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		film = new FileInfo(1, "http://127.0.0.1/films/1.mp4", "雾港来信", local.length(), -1);
		film.setLocal(local.getPath());
		film.setStatus(ConfigUtil.FILEDOWNSTATUS[2]);
		// Start and end are in seconds: the checks below compare positions against 35000 ms and
		// 6540000 ms.
		film.setStart(35);
		film.setEnd(6540);
		// Both the local path and the URL are registered so either source can be prepared with the
		// same duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(local.getPath())), new MediaInfo(DURATION, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film.getUrl()), new MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		ThreadDAOImpl db = new ThreadDAOImpl(app);
		db.deleteFile(film.getId());
		// The old row for film 1 is deleted first, so one current row is stored.
		db.insertFileInfo(film);
	}

	@Test
	public void downloadedFilmPlaysPastIntroWarnsAtCreditsAndCallerOffersDeletion() {
		DownManageActivity downloads = Robolectric.buildActivity(DownManageActivity.class).setup().get();
		// The static list view of the downloads screen fills in the background; its first row is
		// film 1.
		View row = waitFor(() -> DownManageActivity.down_listView.getChildAt(0));
		row.findViewById(R.id.btn_play).performClick();
		// The player is started for a result, which the downloads screen uses after playback.
		IntentForResult started = shadowOf(downloads).getNextStartedActivityForResult();
		assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
		// a NEW_TASK start hands the caller RESULT_CANCELED at once on a device
		assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		PlayerActivity player = play(started.intent);
		assertEquals(DataSource.toDataSource(app, Uri.parse(local.getPath())), media.getDataSource());
		// Playback starts at or after the 35 s intro end.
		assertTrue("intro skipped", media.getCurrentPositionRaw() >= 35000);
		// the user drags the seek bar into the credits
		SeekBar bar = player.findViewById(R.id.seekbar);
		bar.setProgress(98);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		// After the seek the position is at or past the 6540 s credits start, and the credits
		// toast follows.
		assertTrue(media.getCurrentPositionRaw() >= 6540000);
		waitFor(() -> "已经播放到片尾!".equals(ShadowToast.getTextOfLatestToast()));
		int shown = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A further second on the main looper shows no new toast, so the warning is given once.
		assertEquals("warned once", shown, ShadowToast.shownToastCount());

		back(player);
		// Leaving after reaching the credits returns result code 1.
		assertEquals(1, shadowOf(player).getResultCode());
		// The downloads screen receives that result and asks for confirmation; confirming deletes
		// the file and resets the stored status to 0.
		shadowOf(downloads).receiveResult(started.intent, 1, shadowOf(player).getResultIntent());
		SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定看完了吗?", prompt.getTitleText());
		prompt.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
		assertFalse("watched film deleted", local.exists());
		assertEquals(0, new ThreadDAOImpl(app).getFileInfosById(film.getId()).getStatus());
	}

	@Test
	public void networkFilmTogglesDragsShowsBatteryAndClockAndEarlyBackReturns2() {
		film.setLocal(null);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// With no local path PlayVideo starts the player on the film's URL, as the data source
		// check confirms.
		new PlayVideo(caller, film).onClick(new View(caller));
		PlayerActivity player = play(shadowOf(caller).getNextStartedActivityForResult().intent);
		assertEquals(DataSource.toDataSource(film.getUrl()), media.getDataSource());

		View playBtn = player.findViewById(R.id.play_btn);
		playBtn.performClick();
		assertFalse(media.isReallyPlaying());
		playBtn.performClick();
		assertTrue(media.isReallyPlaying());

		// drags on the picture: right = seek forward, up on the right = volume, up/down on the left = brightness
		View surface = player.findViewById(R.id.surfaceView);
		int w = player.getResources().getDisplayMetrics().widthPixels;
		int before = media.getCurrentPositionRaw();
		// A horizontal drag of half the width to the right moves the position forward by DURATION
		// / 20, 336000 ms, within 1000 ms.
		drag(surface, w / 4f, 50, w / 2f, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + DURATION / 20, media.getCurrentPositionRaw(), 1000);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// From volume 0, a drag of 100 up on the right half reaches the stream's maximum.
		drag(surface, w * 3 / 4f, 150, 1, -100);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		drag(surface, w / 4f, 150, 1, -100);
		// The same drag on the left half sets window brightness to 70/255; a drag of 60 down
		// brings it to 0.
		assertEquals(70 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		// a straight drag down on the left dims it
		drag(surface, w / 4f, 150, 1, 60);
		assertEquals(0f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		// in landscape the left half is still brightness, and the top back button returns to portrait
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// 0.4 of the landscape width is still in the left half, so brightness is set again.
		drag(surface, player.getResources().getDisplayMetrics().widthPixels * 0.4f, 150, 1, -100);
		assertEquals(70 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001f);
		player.findViewById(R.id.back_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

		// battery 45 of scale 200 is 22 %; the clock follows the time tick
		player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 200));
		TextView clock = player.findViewById(R.id.systemtime);
		// Clearing the clock first makes the wait depend on the text the tick sets.
		clock.setText("");
		player.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor(() -> clock.getText().toString().matches("\\d{1,2}:\\d\\d"));
		BatteryView expected = new BatteryView(player);
		expected.setPower(22);
		assertEquals(fill(expected), fill(player.findViewById(R.id.systembattery)));

		// Pausing before Back makes this an early exit, which returns result code 2 and finishes
		// the screen.
		playBtn.performClick();
		back(player);
		assertEquals(2, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());
		// back while paused releases the player, and nothing keeps running once the screen is gone
		assertEquals(ShadowMediaPlayer.State.END, media.getState());
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After destroy and ten idle seconds the main looper has nothing scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void filmThatCannotBeLoadedSaysSoAndStopsTheSpinner() {
		film.setLocal(null);
		// Preparing the URL throws, so the player shows its network error toast and hides the
		// spinner.
		ShadowMediaPlayer.addException(DataSource.toDataSource(film.getUrl()), new IOException("unreachable"));
		show(new Intent(app, PlayerActivity.class).putExtra("fileInfo", film));
		waitFor(() -> "网络连接错误,不能完成播放!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, controller.get().findViewById(R.id.waitprogress).getVisibility());
	}

	/** Starts the player from its intent and waits until the film plays. */
	private PlayerActivity play(Intent intent) {
		PlayerActivity player = show(intent);
		// media is null until a player has been created, so the wait checks that first.
		waitFor(() -> media != null && media.isReallyPlaying());
		return player;
	}

	/** Starts the player from its intent and gives it its surface. */
	private PlayerActivity show(Intent intent) {
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		PlayerActivity player = controller.get();
		FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		// A copy of the callbacks list is iterated so a callback that changes the holder's
		// callbacks does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return player;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a key down then a key up, the pair the activity's key handling receives
		// on a device.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// One move at 50 ms then a release at 100 ms on the same spot, so each drag is a single
		// straight gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The charge bar a battery view draws at 100 x 40: its right edge and colour. */
	private static String fill(View battery) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
		battery.layout(0, 0, 100, 40);
		battery.draw(canvas);
		org.robolectric.shadows.ShadowCanvas.RectPaintHistoryEvent rect = shadowOf(canvas).getLastDrawnRect();
		// The right edge and hex colour are joined into one string so two battery views compare
		// with equals.
		return rect.right + " " + Integer.toHexString(rect.paint.getColor());
	}
}
