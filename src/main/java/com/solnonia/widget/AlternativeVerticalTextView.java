/*
 * Forwards every touch event with its x coordinate forced to 0 and its y kept, so the inherited
 * VerticalTextView dispatch sees only vertical position; the constructors just delegate.
 */
package com.solnonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class AlternativeVerticalTextView extends VerticalTextView {
	public AlternativeVerticalTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlternativeVerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlternativeVerticalTextView(Context context) {
		super(context);
	}

	// Pins the horizontal touch position to 0, keeping only the vertical one.
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.d("#AT","ds");
		float x = 0;
		float y = event.getY();
		// This changes the passed event itself, so later handlers of this same event also see x as
		// 0.
		event.setLocation(x, y);
		return super.dispatchTouchEvent(event);
	}
}
