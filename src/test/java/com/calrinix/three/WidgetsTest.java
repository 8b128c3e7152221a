/*
 * Inflates the app's layouts in a plain Robolectric activity and checks that the brand widgets
 * keep their typefaces. It also draws a RadialGradientView into a bitmap and checks its colours.
 * The class runs in legacy graphics mode, where a shadowed Typeface reports its font description.
 * Only the gradient test switches to native graphics, where drawing yields real pixels.
 */
package com.calrinix.three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/** The project's widgets as the app's layouts use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsTest {
	/**
	 * The asset path, which the shadowed typeface reports as its family name.
	 */
	private static final String BRAND_FONT = "fonts/FANGZHENG_GBK.TTF";

	@Test
	public void brandWidgetsKeepTheirFonts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the home tabs' BrandRadioButton: the brand font from the assets, whatever style is asked for
		TextView tab = inflate(activity, R.layout.activity_home).findViewById(R.id.rb_film);
		assertTrue(tab instanceof BrandRadioButton);
		assertEquals(BRAND_FONT, shadowOf(tab.getTypeface()).getFontDescription().getFamilyName());
		// A monospaced bold request still leaves the brand font in place.
		tab.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		assertEquals(BRAND_FONT, shadowOf(tab.getTypeface()).getFontDescription().getFamilyName());

		// the download row's BrandButton and the feedback BrandEditText ignore typeface changes
		TextView[] plain = { inflate(activity, R.layout.item_activity_down).findViewById(R.id.btn_play),
				inflate(activity, R.layout.activity_opinion_feedback).findViewById(R.id.et_activity_OpinionFeedBack_Contents) };
		assertTrue(plain[0] instanceof BrandButton && plain[1] instanceof BrandEditText);
		for (TextView view : plain) {
			// The check is by identity, so the widget must keep the very same Typeface object.
			Typeface before = view.getTypeface();
			view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			assertSame(before, view.getTypeface());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void radialGradientViewFromALayoutDrawsFromFaintCentreToPrimaryEdge() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with an empty attribute set, as from a layout tag that sets no attributes.
		RadialGradientView gradient = new RadialGradientView(activity, Robolectric.buildAttributeSet().build());
		// A 100 by 100 layout puts the centre near (50, 50) and the top edge at y 0.
		gradient.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		gradient.draw(new Canvas(bitmap));
		// At the centre the colour is almost transparent, with alpha below 16 out of 255.
		assertTrue(Color.alpha(bitmap.getPixel(51, 51)) < 0x10);
		// (51, 3) lies 48 pixels above the centre, close to the top edge.
		int edge = bitmap.getPixel(51, 3);
		assertTrue(Color.alpha(edge) > 0xe0);
		int primary = activity.getResources().getColor(R.color.primary);
		// Each channel must be within 8 of the primary colour's to allow for gradient steps.
		assertEquals(Color.red(primary), Color.red(edge), 8);
		assertEquals(Color.green(primary), Color.green(edge), 8);
		assertEquals(Color.blue(primary), Color.blue(edge), 8);
	}

	private static View inflate(Activity activity, int layout) {
		// With a null parent the layout's root is returned unattached.
		return LayoutInflater.from(activity).inflate(layout, null);
	}
}
