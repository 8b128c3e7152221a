/*
 * Draws a filled circle painted with a two-colour radial gradient; onSizeChanged rebuilds the
 * shader from the current width, and onDraw attaches that shader to the shared Paint before each
 * draw.
 */
package com.calrinix.three;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calrinix.R;

public class RadialGradientView extends View {

	Paint mPaint = null;
	Shader mRadialGradient = null;

	public RadialGradientView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public RadialGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centre and radius come from the width alone: for a 200-pixel-wide view the centre is
		// (101, 101) and the radius 101. Height is never read, so the circle is sized to the
		// width.
		mRadialGradient = new RadialGradient((getWidth() / 2) + 1, (getWidth() / 2) + 1, (getWidth() / 2) + 1,
				new int[] { Color.parseColor("#09f34538"), getResources().getColor(R.color.primary) }, null, Shader.TileMode.REPEAT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setShader(mRadialGradient);
		// Uses the same width-based centre and radius as the shader, so the gradient's outer
		// colour falls on the circle's edge.
		canvas.drawCircle((getWidth() / 2) + 1, (getWidth() / 2) + 1, (getWidth() / 2) + 1, mPaint);
	}
}
