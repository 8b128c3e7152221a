/*
 * A RadioButton that swaps any typeface passed to setTypeface(Typeface, int) for a font loaded
 * from the app's assets, so the caller's font and style are both replaced.
 */
package com.calrinix.three;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BrandRadioButton extends RadioButton {
	public BrandRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BrandRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandRadioButton(Context context) {
		super(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Both branches load the same asset font through the single-argument super call, so BOLD
		// and every other style give identical output, and a new Typeface is created from assets
		// on each call.
		switch (style) {
		case Typeface.BOLD:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/FANGZHENG_GBK.TTF"));
			break;

		default:
			super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/FANGZHENG_GBK.TTF"));
			break;
		}
	}
}
