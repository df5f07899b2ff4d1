/*
 * Clips the normal ImageView drawing to a circle, then strokes two rings around it, all centred in
 * the view and sized from its shorter side. The thickness and both colours come from the
 * roundedimageview attributes and default to 0, so with no thickness only the circular clip is
 * applied.
 */
package com.privivio.juba.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privivio.juba.R;

/**
 * An ImageView drawn as a circle inside an outer and an inner ring, each border_thickness wide.
 */
public class RoundImageView extends ImageView {
	private final int borderThickness;
	private final int borderInsideColor;
	private final int borderOutsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		path.reset();
		// Example: a 100 px square with thickness 4 gives radius 50 and an image circle of 42. The
		// inner ring, stroked at 44, covers 42 to 46, and the outer ring, stroked at 48, covers 46
		// to 50, so the three never overlap.
		path.addCircle(cx, cy, radius - 2 * borderThickness, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderThickness > 0) {
			paint.setColor(borderInsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness * 1.5f, paint);
			paint.setColor(borderOutsideColor);
			canvas.drawCircle(cx, cy, radius - borderThickness * 0.5f, paint);
		}
	}
}
