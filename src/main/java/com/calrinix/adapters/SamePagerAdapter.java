/*
 * Pager adapter that pools destroyed pages. destroyItem detaches a page and queues it.
 * instantiateItem passes the oldest queued page, or null when the queue is empty, to getView as
 * convertView, then adds the result.
 */
package com.calrinix.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 页面都是同一种View的PagerAdapter：销毁的页面留下来，给下一次getView复用
 */
public abstract class SamePagerAdapter extends PagerAdapter {

	/** 已销毁、可复用的页面 */
	private LinkedList<View> mRecycled = new LinkedList<View>();

	public abstract View getView(View convertView, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(mRecycled.poll(), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mRecycled.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity is the
		// match.
		return view == object;
	}
}
