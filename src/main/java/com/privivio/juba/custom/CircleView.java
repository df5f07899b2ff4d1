/*
 * Draws one translucent filled circle centred in the view with a radius of half the shorter side,
 * so a non-square view still shows a round shape touching its narrow edges.
 */
package com.privivio.juba.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle filling the view, used as the radar wave while a driver is searched for.
 */
public class CircleView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// translucent orange
		paint.setColor(0x66E65100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
	}
}
