package com.solnonia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that keeps its sideways swipes from the ScrollView around it and leaves vertical
 * ones to it.
 */
public class InsideViewPager extends ViewPager {
	private float xDown, yDown;

	public InsideViewPager(Context context) {
		super(context);
	}

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null && Math.abs(ev.getX() - xDown) > Math.abs(ev.getY() - yDown)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
