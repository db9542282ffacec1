/*
 * Inflates the activity_draftbox layout as its content and adds no further behavior or state.
 */
package com.solnonia.mine;

import android.app.Activity;
import android.os.Bundle;

import com.solnonia.nservice.R;

public class DraftboxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draftbox);
	}

}
