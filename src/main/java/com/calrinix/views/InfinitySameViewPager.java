/*
 * A ViewPager that loops through its pages and can page forward on a timer. setAdapter wraps any
 * adapter in InfinityWrapAdapter, so N pages become N+2 positions and position p shows item p % N.
 * Positions 0 and N+1 duplicate positions N and 1, and checkResetPosition moves the pager from
 * those ends onto the look-alike position. The timer is one posted Runnable that checkAutoScroll
 * cancels and reposts on page selection, on becoming visible and on adapter or setting changes.
 */
package com.calrinix.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public abstract class InfinitySameViewPager extends ViewPager {

	private boolean mSetAutoScroll = false;
	private int mSetAutoScrollDuration = AUTO_DURATION_DEFAULT;
	private static final int AUTO_DURATION_DEFAULT = 3000;

	private Runnable mNextPageRun = new Runnable() {

		@Override
		public void run() {

			if (mSetAutoScroll) {
				if (isShown() && getAdapter() != null
						&& getAdapter().getCount() != 0) {

					// With N = 3, from position 3 (item 0) next is 4. The pager jumps silently to
					// position 0, also item 0, then animates to 4 % 3 = 1, which is item 1.
					int next = getCurrentItem() + 1;

					if (next >= getPageCount() + 1) {
						InfinitySameViewPager.super.setCurrentItem(0, false);
						next = next % getPageCount();
					}
					setCurrentItem(next);
				} else {
					// While hidden or empty, the task only reschedules itself and tries again
					// after the same delay.
					checkAutoScroll();
				}
			}
		}
	};

	public InfinitySameViewPager(Context context) {
		super(context);
		init();
	}

	public InfinitySameViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				checkAutoScroll();
			}

			public void onPageScrollStateChanged(int state) {

				// Correcting the position when scrolling settles or a drag starts means a drag
				// begins from a position with a neighbour on each side.
				if (state == ViewPager.SCROLL_STATE_IDLE
						|| state == ViewPager.SCROLL_STATE_DRAGGING) {
					checkResetPosition(false);

				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		});
	}

	private void checkAutoScroll() {
		// Removing first keeps at most one pending tick, so a manual page change restarts the full
		// delay.
		removeCallbacks(mNextPageRun);

		if (mSetAutoScroll) {
			postDelayed(mNextPageRun, mSetAutoScrollDuration);
		}
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			checkAutoScroll();
		} else {
			removeCallbacks(mNextPageRun);
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public void setAutoScroll(boolean isAuto) {
		this.setAutoScroll(isAuto, AUTO_DURATION_DEFAULT);
	}

	public void setAutoScroll(boolean isAuto, int duration) {
		mSetAutoScroll = isAuto;
		mSetAutoScrollDuration = duration;

		checkAutoScroll();
	}

	public int getCurrentPosition() {
		int itemCount = getPageCount();
		if (itemCount == 0) {
			return 0;
		} else {
			// Maps the raw position to an item index: with 3 pages, positions 3 and 0 both give 0.
			return super.getCurrentItem() % itemCount;
		}
	}

	public abstract int getItemCount();

	public abstract View getItemView(View convertView, int position);

	public int getPageCount() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		} else if (adapter instanceof InfinityWrapAdapter) {
			// The real page count, not the wrapper's N+2.
			return ((InfinityWrapAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (!(adapter instanceof InfinityWrapAdapter)) {
			adapter = new InfinityWrapAdapter(adapter);
		}
		super.setAdapter(adapter);
		checkAutoScroll();
		// checkResetPosition then moves position 0 to position N, which shows item 0.
		this.setCurrentItem(0);
	}

	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		checkResetPosition(false);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		checkResetPosition(smoothScroll);
	}

	private void checkResetPosition(boolean smoothScroll) {
		if (getAdapter() instanceof InfinityWrapAdapter) {
			int position = super.getCurrentItem();

			// Positions N and 1 show the same items as 0 and N+1, so this swap looks the same when
			// not animated.
			if (position >= getPageCount() + 1) {
				super.setCurrentItem(1, smoothScroll);
			} else if (position == 0) {
				super.setCurrentItem(getPageCount(), smoothScroll);
			}
		}
	}
}
