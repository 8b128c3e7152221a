/*
 * Shows the volume in a centred toast holding a text label and a horizontal bar out of 100. The
 * constructor builds the view and the Toast once, and each show call updates the same label and
 * bar and shows that same Toast again.
 */
package com.calrinix.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 音量提示：在屏幕中间短暂显示当前音量
 */
public class VolumnController {

	private Toast mToast;
	private TextView mText;
	private ProgressBar mProgress;

	public VolumnController(Context context) {
		// Sizes are given in dp and converted by density: at density 2, padding is 32 px, the
		// corner radius 16 px and the bar 240 px wide.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(160, 0, 0, 0));
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setGravity(Gravity.CENTER);
		layout.addView(mText);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		layout.addView(mProgress, new LinearLayout.LayoutParams((int) (120 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Built on the application context, so the Toast does not hold the caller's context.
		mToast = new Toast(context.getApplicationContext());
		mToast.setView(layout);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
	}

	/** 显示音量，percent 取 0~100 */
	public void show(int percent) {
		// percent is not clamped: values outside 0–100 appear as-is in the text, while the bar
		// keeps its progress within 0 and its max.
		mText.setText("音量 " + percent + "%");
		mProgress.setProgress(percent);
		mToast.show();
	}
}
