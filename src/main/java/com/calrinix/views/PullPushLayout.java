/*
 * Finds the header lazily and takes its first non-zero laid-out height as the original, which both
 * the alpha and the stretch are based on. While a drag at scroll 0 resizes the header through its
 * layout params, the move is consumed so the ScrollView stays put. Release restores the original
 * height, and mHeaderHeight mirrors the layout height set here.
 */
package com.calrinix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 可下拉放大头部的滚动布局。头部是内容布局中的第一个子View。
 * 内容向上滚过头部时通过 onSlide 报告 0~255 的透明度；
 * 在顶部下拉时头部被拉高（onSlideDwon），上推或松手时头部回缩（onSlideUp）。
 */
public class PullPushLayout extends ScrollView {

	public interface OnTouchEventMoveListenre {
		void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight);

		void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight);

		void onSlide(int alpha);
	}

	/** 手指移动距离与头部增高的比例 */
	private static final float DRAG_RATIO = 2f;
	/** 头部最多拉到原高度的倍数 */
	private static final float MAX_STRETCH = 1.5f;

	private OnTouchEventMoveListenre mListener;
	private View mHeader;
	private int mOriginalHeaderHeight = 0;
	private int mHeaderHeight = 0;
	private float mLastY = -1;

	public PullPushLayout(Context context) {
		super(context);
	}

	public PullPushLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchEventMoveListenre(OnTouchEventMoveListenre listener) {
		mListener = listener;
	}

	private View getHeader() {
		// The header is cached once found, so a header swapped in later is not picked up.
		if (mHeader == null && getChildCount() > 0) {
			View content = getChildAt(0);
			if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
				mHeader = ((ViewGroup) content).getChildAt(0);
			}
		}
		return mHeader;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 记下头部第一次布局时的高度
		if (mOriginalHeaderHeight == 0 && getHeader() != null) {
			// The height is recorded once; a header that lays out at height 0 is retried on later
			// layouts.
			mOriginalHeaderHeight = mHeader.getHeight();
			mHeaderHeight = mOriginalHeaderHeight;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null) {
			return;
		}
		int alpha;
		if (mOriginalHeaderHeight <= 0) {
			// Without a recorded height, any scroll past the top gives 255.
			alpha = t > 0 ? 255 : 0;
		} else {
			// This uses integer math: original 300 and t 150 give 150 * 255 / 300 = 127, and t of
			// 300 or more gives 255.
			alpha = Math.max(0, Math.min(255, t * 255 / mOriginalHeaderHeight));
		}
		mListener.onSlide(alpha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at scroll 0. Upward moves count only while the header is taller than the
			// original, so they shrink it back.
			if (mOriginalHeaderHeight > 0 && getScrollY() == 0
					&& (deltaY > 0 || mHeaderHeight > mOriginalHeaderHeight)) {
				// Uses half the finger distance, clamped between 1x and 1.5x the original. For
				// example, original 200, height 200 and delta 60 give 230, and the cap is 300.
				int height = mHeaderHeight + (int) (deltaY / DRAG_RATIO);
				height = Math.max(mOriginalHeaderHeight,
						Math.min((int) (mOriginalHeaderHeight * MAX_STRETCH), height));
				// An unchanged height, e.g. at the cap, sends no callback.
				if (height != mHeaderHeight) {
					setHeaderHeight(height);
					if (mListener != null) {
						if (deltaY > 0) {
							mListener.onSlideDwon(mOriginalHeaderHeight, mHeaderHeight);
						} else {
							mListener.onSlideUp(mOriginalHeaderHeight, mHeaderHeight);
						}
					}
				}
				// The move is consumed, so ScrollView does not scroll while the header resizes.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// 松手后头部恢复原高度
			if (mHeaderHeight > mOriginalHeaderHeight) {
				setHeaderHeight(mOriginalHeaderHeight);
				if (mListener != null) {
					mListener.onSlideUp(mOriginalHeaderHeight, mHeaderHeight);
				}
			}
			break;
		default:
			break;
		}
		// DOWN, UP and unconsumed moves still reach ScrollView.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mHeaderHeight = height;
	}
}
