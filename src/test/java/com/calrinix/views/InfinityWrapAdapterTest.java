/*
 * Checks the virtual-to-real position arithmetic of InfinityWrapAdapter and InfinitySameViewPager
 * under Robolectric. A recording PagerAdapter logs every position it is asked to create or destroy
 * in two lists. The first test uses those lists to compare the real positions the wrapper
 * forwards. The second drives a three-page pager subclass through setCurrentItem and checks where
 * virtual items at either end land inside the ring.
 */
package com.calrinix.views;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The infinite pager: a ring of n real pages shown as n + 2 virtual ones. */
@RunWith(RobolectricTestRunner.class)
public class InfinityWrapAdapterTest {
	/**
	 * Real positions passed to instantiateItem, in call order; every adapter that pages() builds
	 * within one test adds to this same list.
	 */
	private final List<Integer> made = new ArrayList<Integer>();
	private final List<Integer> dropped = new ArrayList<Integer>();

	private PagerAdapter pages(final int count) {
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				made.add(position);
				// The position itself serves as the page object, so no view is built;
				// isViewFromObject returning false means no child is ever matched to it.
				return position;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				dropped.add(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return false;
			}
		};
	}

	@Test
	public void wrapAdapterMapsVirtualToRealPositions() {
		InfinityWrapAdapter wrap = new InfinityWrapAdapter(pages(3));
		assertEquals(5, wrap.getCount());
		assertEquals(3, wrap.getRealCount());
		ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int virtual = 0; virtual < 5; virtual++) {
			wrap.instantiateItem(container, virtual);
			wrap.destroyItem(container, virtual, null);
		}
		// Virtual v is expected to reach real v mod 3 here: virtual 3 gives 0 and virtual 4 gives
		// 1.
		assertEquals(Arrays.asList(0, 1, 2, 0, 1), made);
		// destroyItem has to forward the same real position that instantiateItem got for each
		// virtual one.
		assertEquals(made, dropped);
		// one page or none: nothing to wrap
		assertEquals(1, new InfinityWrapAdapter(pages(1)).getCount());
		assertEquals(0, new InfinityWrapAdapter(pages(0)).getCount());
	}

	@Test
	public void pagerWrapsBothWays() {
		InfinitySameViewPager pager = new InfinitySameViewPager(RuntimeEnvironment.getApplication()) {
			@Override
			public int getItemCount() {
				return 3;
			}

			@Override
			public View getItemView(View convertView, int position) {
				return convertView;
			}
		};
		pager.setAdapter(pages(3));
		assertEquals(3, pager.getPageCount());
		// With three pages the pager starts on virtual item 3, which the next assertion reads as
		// real position 0.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(0, pager.getCurrentPosition());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentPosition());
		// past the last real page (virtual 4) back to the ring's start
		pager.setCurrentItem(4);
		// Virtual 4 is expected to settle on virtual 1, which is the same real page 1 reached from
		// the other side of the ring.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, pager.getCurrentPosition());
		// before the first (virtual 0) round to the ring's end
		pager.setCurrentItem(0, false);
		// Without a smooth scroll, virtual 0 is expected to land on virtual 3, which is real
		// position 0.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(0, pager.getCurrentPosition());
	}
}
