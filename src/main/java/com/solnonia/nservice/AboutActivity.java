/*
 * Shows a title and description that the caller passes as a SystemParamsModel under the intent
 * extra about. Without that extra, both text views keep their layout defaults. The back view
 * closes the screen.
 */
package com.solnonia.nservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.solnonia.mine.SystemParamsModel;

public class AboutActivity extends Activity{

	private SystemParamsModel systemParamsModel;
	private TextView tvTitle;
	private TextView tvDes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initViews();
	}
	
	private void initViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		tvDes = (TextView) findViewById(R.id.des);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Checking for null first means the cast and getter calls run only when a caller supplied
		// a model.
		if(getIntent().getSerializableExtra("about") != null){
			systemParamsModel = (SystemParamsModel) getIntent().getSerializableExtra("about");
			tvTitle.setText(systemParamsModel.getTitle());
			tvDes.setText(systemParamsModel.getDes());
		}
		
	}
}
