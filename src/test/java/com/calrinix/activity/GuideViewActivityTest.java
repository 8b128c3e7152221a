package com.calrinix.activity;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calrinix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/** The guide: banners from the stand-in, paged with dots, turned by the timer; Home when there are none. */
@RunWith(RobolectricTestRunner.class)
public class GuideViewActivityTest {
	/**
	 * StandInServer.guideBanners is shared by every test, so its answer is saved here and restored
	 * after each one.
	 */
	private Object banners;

	@Before
	public void setUp() {
		StandInServer.start();
		banners = StandInServer.guideBanners.get();
	}

	@After
	public void tearDown() {
		StandInServer.guideBanners.set(banners);
	}

	private static GuideViewActivity guide() {
		return Robolectric.buildActivity(GuideViewActivity.class).setup().get();
	}

	/** Home opens, once: nothing more is started when the banner request is over. */
	private static void assertGoesHome(GuideViewActivity guide) {
		assertEquals(HomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		// The banner request runs on AsyncTask's pool. Once that is idle and the main looper has
		// run, its result has been handled.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> requests.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Leaving the guide records that it has been shown.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	private static int dot(ViewGroup dots, int i) {
		// tab_1 marks the selected dot and tab_2 marks the others.
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void bannersPageWithDotsAndTurnByThemselves() throws Exception {
		ActivityController<GuideViewActivity> controller = Robolectric.buildActivity(GuideViewActivity.class).setup();
		GuideViewActivity guide = controller.get();
		// the answer is read only after the timer's first tick, as with a slow banner request
		Thread.sleep(5500);
		ViewPager pager = waitFor(() -> (ViewPager) guide.findViewById(R.id.viewPager));
		ViewGroup dots = guide.findViewById(R.id.dotLayout);
		// This holds only while the saved answer is a list, which setUp takes from the default.
		int count = ((List<?>) banners).size();
		assertEquals(count, pager.getAdapter().getCount());
		assertEquals(count, dots.getChildCount());
		// the timer turns to the second page, whose dot is the selected one
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.tab_2, dot(dots, 0));
		assertEquals(R.drawable.tab_1, dot(dots, 1));
		assertEquals(R.drawable.tab_2, dot(dots, 2));
		// back before the last page: the timer stops with the screen
		controller.pause().stop().destroy();
		// If the timer were still running, it would turn the page well within these 5 s.
		Thread.sleep(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void noBannersGoHome() {
		StandInServer.guideBanners.set(new ArrayList<Object>());
		assertGoesHome(guide());
	}

	@Test
	public void failureAnswersGoHome() {
		// an answer the guide cannot read
		StandInServer.guideBanners.set("not a list");
		assertGoesHome(guide());
		// no network: the banner request fails
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertGoesHome(guide());
	}
}
