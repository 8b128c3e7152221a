/*
 * Draws a battery icon scaled to the view's size: a white outline, a terminal on the right tenth
 * of the width, and a fill whose width is proportional to the stored charge. The fill turns red
 * below 20.
 */
package com.calrinix.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：按电量百分比填充
 */
public class BatteryView extends View {

	private int mPower = 100;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置电量，取 0~100 */
	public void setPower(int power) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, then redraws.
		mPower = Math.max(0, Math.min(100, power));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The stroke is a tenth of the height but never thinner than 1 pixel.
		float stroke = Math.max(1, h / 10f);
		// 电池头占宽度的 1/10
		float headW = w / 10f;
		float bodyW = w - headW;

		// 外框
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		// Insetting by half the stroke keeps the whole outline inside the view.
		canvas.drawRect(stroke / 2, stroke / 2, bodyW - stroke / 2, h - stroke / 2, mPaint);

		// 电池头
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(bodyW, h / 4f, w, h * 3 / 4f, mPaint);

		// 电量，低于20%显示红色
		mPaint.setColor(mPower < 20 ? Color.RED : Color.WHITE);
		float inner = stroke * 2;
		float fullW = bodyW - inner * 2;
		// With w 100 and h 40: stroke 4, head 10, body 90, inner 8, full width 74. At 50 the fill
		// runs from x 8 to 45.
		canvas.drawRect(inner, inner, inner + fullW * mPower / 100f, h - inner, mPaint);
	}
}
