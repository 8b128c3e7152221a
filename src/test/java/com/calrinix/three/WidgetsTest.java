package com.calrinix.three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;

/** Job 17: the project's widgets as the app's layouts use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsTest {
	private static final String BRAND_FONT = "fonts/FANGZHENG_GBK.TTF";

	@Test
	public void brandWidgetsKeepTheirFontsAndTheGradientViewPaintsACircle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the home tabs' BrandRadioButton: the brand font from the assets, whatever style is asked for
		TextView tab = inflate(activity, R.layout.activity_home).findViewById(R.id.rb_film);
		assertTrue(tab instanceof BrandRadioButton);
		assertEquals(BRAND_FONT, shadowOf(tab.getTypeface()).getFontDescription().getFamilyName());
		tab.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		assertEquals(BRAND_FONT, shadowOf(tab.getTypeface()).getFontDescription().getFamilyName());

		// the download row's BrandButton and the feedback BrandEditText ignore typeface changes
		TextView[] plain = { inflate(activity, R.layout.item_activity_down).findViewById(R.id.btn_play),
				inflate(activity, R.layout.activity_opinion_feedback).findViewById(R.id.et_activity_OpinionFeedBack_Contents) };
		assertTrue(plain[0] instanceof BrandButton && plain[1] instanceof BrandEditText);
		for (TextView view : plain) {
			Typeface before = view.getTypeface();
			view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			assertSame(before, view.getTypeface());
		}

		// RadialGradientView fills its width with a radial-gradient circle
		RadialGradientView gradient = new RadialGradientView(activity);
		gradient.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		gradient.draw(canvas);
		CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
		assertEquals(51f, circle.centerX, 0);
		assertEquals(51f, circle.centerY, 0);
		assertEquals(51f, circle.radius, 0);
		assertTrue(circle.paint.getShader() instanceof RadialGradient);
	}

	private static View inflate(Activity activity, int layout) {
		return LayoutInflater.from(activity).inflate(layout, null);
	}
}
