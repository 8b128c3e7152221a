/*
 * Binds comments to list rows, each row showing author, content and time of one
 * FilmDetailRemarkEntity. The same list is given to MyBaseAdapter for the count and item lookup.
 * getView reuses recycled rows through a ViewHolder stored in the view's tag.
 */
package com.calrinix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrinix.R;
import com.calrinix.beans.FilmDetailRemarkEntity;

import java.util.List;

/**
 * 电影详情页的评论列表：每条评论显示作者、内容和时间
 */
public class FilmDetailRemarkAdapter extends MyBaseAdapter {

	/**
	 * Typed copy of the reference, since the base class keeps it only as List<?>.
	 */
	private List<FilmDetailRemarkEntity> mList;

	public FilmDetailRemarkAdapter(Context mContext, List<FilmDetailRemarkEntity> mList) {
		// The base and this class share one list object, so count and row binding always index the
		// same data.
		super(mList, mContext);
		this.mList = mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflating with the parent but false takes the parent's layout params without attaching;
		// the ListView attaches the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_film_remark, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.author = (TextView) convertView.findViewById(R.id.tv_item_remark_author);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_item_remark_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_item_remark_time);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so the three findViewById lookups are
			// skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FilmDetailRemarkEntity remark = mList.get(position);
		viewHolder.author.setText(remark.getAuthor());
		viewHolder.content.setText(remark.getContent());
		viewHolder.time.setText(remark.getComment_time());
		return convertView;
	}

	static class ViewHolder {
		TextView author;
		TextView content;
		TextView time;
	}
}
