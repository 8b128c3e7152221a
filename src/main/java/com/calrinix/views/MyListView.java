/*
 * Adds pull-to-refresh and load-more to a ListView through its own touch and scroll handling.
 * onTouchEvent stretches the header's hint view while the list is at its top. Releasing past
 * mHeaderHeight sets mPullRefreshing and calls onRefresh. Load-more starts from a footer click or
 * when scrolling stops on the last row. The caller must end each request with stopRefresh or
 * stopLoadMore, because the flags block new requests until then.
 */
package com.calrinix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉头部是第0行，加载更多的底部是最后一行，两者都不会触发 OnItemClickListener。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新数据";
	private static final String HINT_REFRESHING = "正在加载...";
	private static final String HINT_MORE = "查看更多";
	private static final String HINT_LOADING = "正在加载...";

	/** 手指移动距离与头部拉开高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	/** 头部拉开多少像素时松手刷新 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	public FooterView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private float mLastY = -1;

	public MyListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// This is the pull distance that arms a refresh: 60 dp, e.g. 180 px at density 3.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		// 头部：外层是列表的一行，里面的文字高度随下拉变化
		mHeaderView = new LinearLayout(context);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderHintView.setText(HINT_PULL);
		// The hint starts at height 0, so the header row shows nothing until pulled.
		mHeaderView.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new FooterView(context);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Load-more stays off until the caller enables it. Disabling also hides the hint and makes
		// the footer unclickable.
		setPullLoadEnable(false);

		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 打开或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears mPullLoading, so a load in progress stops blocking new requests even
			// without stopLoadMore.
			mPullLoading = false;
			mFooterView.mHintView.setVisibility(View.VISIBLE);
			mFooterView.mHintView.setText(HINT_MORE);
			mFooterView.setClickable(true);
		} else {
			// Only the hint is hidden, and the footer row keeps its 12 dp padding.
			mFooterView.mHintView.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	public boolean getPullLoadEnable() {
		return mEnablePullLoad;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText(HINT_PULL);
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.mHintView.setText(HINT_MORE);
		}
	}

	private void startLoadMore() {
		// Only one request runs at a time: there is no load while disabled, already loading, or
		// refreshing.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterView.mHintView.setText(HINT_LOADING);
		// The loading state is set even without a listener. It lasts until stopLoadMore or
		// setPullLoadEnable(true).
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The header's open height is the hint view's layout height, not the row's measured
		// height.
		return mHeaderHintView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHintView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderHintView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen since the last release, the first event seeds the position so its
		// delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Moves act only at the top and only when not refreshing. Upward moves count only
			// while the header is open, so they shrink it. The finger distance is divided by 1.8
			// and truncated, e.g. a 90 px pull opens 50 px.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// Only a height strictly above mHeaderHeight arms the refresh.
				mHeaderHintView.setText(getHeaderVisibleHeight() > mHeaderHeight ? HINT_RELEASE : HINT_PULL);
				// Keeps the header row at the top while it grows.
				setSelection(0);
			}
			break;
		// Every action other than DOWN and MOVE ends the drag, CANCEL included.
		default:
			// 松手
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderHeight) {
					// The header snaps to exactly mHeaderHeight and stays there until stopRefresh,
					// since moves are ignored while refreshing.
					mPullRefreshing = true;
					mHeaderHintView.setText(HINT_REFRESHING);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					// Short pulls close without a refresh.
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// Requires at least one data row, and requires the last row (the footer) to be in view
			// once scrolling stops. startLoadMore then applies its own guards.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 加载更多的底部，mHintView 显示提示文字
	 */
	public static class FooterView extends LinearLayout {

		/**
		 * Public so that the list can change its text and visibility directly.
		 */
		public TextView mHintView;

		public FooterView(Context context) {
			super(context);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setGravity(Gravity.CENTER);
			setPadding(0, padding, 0, padding);
			mHintView = new TextView(context);
			mHintView.setGravity(Gravity.CENTER);
			addView(mHintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
