/*
 * A LinearLayout subclass whose two constructors both call inflate(), which does nothing, as does
 * setModel(), so a new instance adds no child views and holds no state.
 */
package com.solnonia.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DetailMessageHeaderView extends LinearLayout {

	private View view;

	public void setModel() {

	}

	public DetailMessageHeaderView(Context context) {
		super(context);
		inflate();
	}

	public DetailMessageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
		
	}
	
	private void inflate() {
			
	}

	

}
