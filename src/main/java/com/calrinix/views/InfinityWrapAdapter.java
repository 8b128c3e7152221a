/*
 * Wraps another PagerAdapter so InfinitySameViewPager can loop. With more than one page it reports
 * two extra positions and maps every position back modulo the real count, so positions 0 and N
 * repeat item 0 and N+1 repeats item 1. The remaining calls go to the wrapped adapter.
 */
package com.calrinix.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限的适配器
 */
public class InfinityWrapAdapter extends PagerAdapter {

	/**
	 * 原适配器
	 */
	PagerAdapter mAdapter;

	public InfinityWrapAdapter(PagerAdapter base) {
		mAdapter = base;
	}

	public Object instantiateItem(ViewGroup container, int position) {

		if (getRealCount() != 0) {
			position = position % getRealCount();
		}
		return mAdapter.instantiateItem(container, position);
	}

	public void destroyItem(ViewGroup container, int position, Object object) {

		if (getRealCount() != 0) {
			position = position % getRealCount();
		}
		mAdapter.destroyItem(container, position, object);
	}

	public int getRealCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}

	public int getCount() {
		final int pageCount = mAdapter.getCount();

		// With 0 or 1 page no extra positions are added: 1 stays 1, and 4 becomes 6.
		return pageCount > 1 ? pageCount + 2 : pageCount;
	}

	public boolean isViewFromObject(View view, Object object) {
		mAdapter.isViewFromObject(view, object);
		// Identity is decided by view == object here, so the wrapped adapter's instantiateItem has
		// to return the page View itself.
		return view == object;
	}

	public int getItemPosition(Object object) {
		return mAdapter.getItemPosition(object);
	}

	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}
}
