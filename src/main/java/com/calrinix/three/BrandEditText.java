/*
 * An EditText whose two-argument setTypeface override has an empty body, so typeface and style
 * passed through that overload are dropped and the field keeps its current font.
 */
package com.calrinix.three;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @describe 自定义EditText,忽略外部设置的字体
 */

public class BrandEditText extends EditText {
	public BrandEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BrandEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandEditText(Context context) {
		super(context);
	}

	/**
	 * The super call is left out, so neither the Typeface nor the style flag takes effect; the
	 * single-argument setTypeface(Typeface) is not overridden and still changes the font.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
		// 不改变字体
	}
}
