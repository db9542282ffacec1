/*
 * Clips the ImageView's drawing to the largest circle centred in the view, then strokes a ring
 * over its edge when border_width is above 0. Both attributes are read once, in the constructor.
 */
package com.solnonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnonia.nservice.R;

/**
 * An ImageView drawn as a circle, with a ring of border_width in border_color around it.
 */
public class CircleImageView extends ImageView {
	private final Path circle = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth = 0;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		// The circle fits the shorter side: a 200x100 view gets radius 50 centred at (100, 50), so
		// the picture's parts outside it are cut.
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its path, so a radius reduced by half the width keeps the
			// ring inside the circle: radius 50 and width 4 put the path at 48, ink from 46 to 50.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f,
					borderPaint);
		}
	}
}
