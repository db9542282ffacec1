/*
 * A TextView subclass that adds nothing: its three constructors pass straight to TextView, so it
 * acts as a plain TextView.
 */
package com.solnonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MglTextView extends TextView {
	public MglTextView(Context context) {
		super(context);
	}

	public MglTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MglTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
