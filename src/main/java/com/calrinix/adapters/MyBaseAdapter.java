/*
 * Base for list adapters that takes count, item and id from the list given at construction, where
 * a null list counts as empty. Subclasses only supply getView.
 */
package com.calrinix.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：条目数、条目和id都取自传入的List
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	private List<?> mList;
	protected Context mContext;

	public MyBaseAdapter(List<?> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
}
