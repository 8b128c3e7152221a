package com.calrinix.views;

import static com.calrinix.TestSupport.nextStarted;
import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calrinix.R;
import com.calrinix.activity.ShowWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The banner carousel from the HTTPS stand-in, its paging, and a tap opening the item's page. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerBannerViewTest {
	private static final String PAGES = "https://api.example/pages/";

	@Test
	public void carouselLoadsPagesThroughAndATapOpensTheItemsPage() {
		// start() runs the servers once per JVM, so each test may call it again.
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPagerBannerView banner = new ViewPagerBannerView(activity);
		activity.setContentView(banner);
		// no layout holds the view: start its loading as inflating it would
		banner.onFinishInflate();
		// The banners load asynchronously; wait until the pager has its adapter.
		waitFor(() -> banner.getAdapter() != null);
		assertTrue(banner.getAdapter() instanceof InfinityWrapAdapter);
		assertEquals(3, banner.getPageCount());
		// three banners, wrapped by a copy at each end
		assertEquals(5, banner.getAdapter().getCount());
		// Position 0 is the first banner, whose target is 1.html.
		assertEquals(0, banner.getCurrentPosition());
		assertEquals(PAGES + "1.html", tap(activity, banner).getStringExtra("target"));

		// every 3 s it advances (from the last copy through the wrap to the first) and keeps cycling
		waitFor(() -> banner.getCurrentPosition() == 1);
		Intent page = tap(activity, banner);
		assertEquals(ShowWebPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGES + "2.html", page.getStringExtra("target"));
		waitFor(() -> banner.getCurrentPosition() == 2);
		// After the last banner (2) the pager comes round to 0 again.
		waitFor(() -> banner.getCurrentPosition() == 0);

		// The page is built from the Intent the tap started, so its "target" extra decides which
		// URL is loaded.
		ShowWebPageActivity web = Robolectric.buildActivity(ShowWebPageActivity.class, page).setup().get();
		assertEquals(PAGES + "2.html", shadowOf((WebView) web.findViewById(R.id.wv_activity_web)).getLastLoadedUrl());
		web.findViewById(R.id.rl_activity_web_back).performClick();
		assertTrue(web.isFinishing());

		// a page reused for a banner without a target opens nothing
		banner.bannerInfo.setCarousel_target("");
		// The inner call creates a page, and the outer one reuses it as convertView for banner 2
		// after its target was emptied.
		banner.getItemView(banner.getItemView(null, 0), 2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Taps the page the pager shows (or is scrolling to) and returns the activity it starts. */
	private static Intent tap(Activity activity, ViewPagerBannerView banner) {
		View shown = waitFor(() -> {
			for (int i = 0; i < banner.getChildCount(); i++) {
				View child = banner.getChildAt(i);
				// The shown page's left edge is the current item times the pager's width, for
				// example item 3 at width 480 starts at 1440. A width of 0 means the page is not
				// laid out yet.
				if (child.getWidth() > 0 && child.getLeft() == banner.getCurrentItem() * banner.getWidth()) {
					return child;
				}
			}
			return null;
		});
		shown.performClick();
		return nextStarted(activity);
	}
}
