/*
 * Draws a 270-degree arc whose start angle advances 8 degrees about every 16 ms while running.
 * start schedules run through the drawable's callback. Each run advances mAngle, invalidates, and
 * reschedules itself while mRunning holds. stop clears the flag and drops pending runs. Without a
 * callback set by a host, scheduleSelf schedules nothing.
 */
package com.calrinix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 启动页进度条用的转圈动画：一段不断旋转的圆弧
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

	private static final long FRAME_DELAY = 16;
	private static final int STEP_ANGLE = 8;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mArcRect = new RectF();
	private int mSize;
	private int mAngle = 0;
	private boolean mRunning = false;

	public LoadingDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The size is 40 dp, e.g. 80 px at density 2.
		mSize = (int) (40 * density);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4 * density);
		mPaint.setColor(Color.parseColor("#f34538"));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The stroke straddles the path, so its width is subtracted to keep it inside the bounds.
		// For example, 80x100 bounds at density 2 give a side of 80 - 8 = 72.
		float side = Math.min(b.width(), b.height()) - mPaint.getStrokeWidth();
		if (side <= 0) {
			return;
		}
		float left = b.exactCenterX() - side / 2;
		float top = b.exactCenterY() - side / 2;
		mArcRect.set(left, top, left + side, top + side);
		canvas.drawArc(mArcRect, mAngle, 270, false, mPaint);
	}

	@Override
	public void run() {
		// The angle wraps to 0 after 352, so a full turn takes 45 frames.
		mAngle = (mAngle + STEP_ANGLE) % 360;
		invalidateSelf();
		if (mRunning) {
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	@Override
	public void start() {
		// Guards against scheduling a second chain of frames.
		if (!mRunning) {
			mRunning = true;
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
