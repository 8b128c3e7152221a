/*
 * A Button whose two-argument setTypeface override has an empty body, so typeface and style passed
 * through that overload are dropped and the view keeps its current font.
 */
package com.calrinix.three;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @describe 自定义Button,忽略外部设置的字体
 */

public class BrandButton extends Button {
	public BrandButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BrandButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandButton(Context context) {
		super(context);
	}

	/**
	 * The super call is left out, so neither the Typeface nor a style such as Typeface.BOLD
	 * reaches the view; only the single-argument setTypeface(Typeface) still applies a font.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		// 不改变字体
	}
}
