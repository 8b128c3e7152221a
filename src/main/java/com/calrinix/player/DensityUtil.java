/*
 * Returns the current display's width and height in pixels, taken from the resources' display
 * metrics and widened to float.
 */
package com.calrinix.player;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DensityUtil {

	/** 屏幕宽度（像素） */
	public static float getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static float getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
