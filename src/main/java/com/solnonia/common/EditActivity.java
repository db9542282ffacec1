/*
 * Shows a single text editor filled from the caller's "content" extra, with the cursor placed at
 * the end. The back button is labelled with the "title" extra. Pressing it puts the edited text
 * back into the same intent and returns it with the caller's "id" as the result code.
 */
package com.solnonia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solnonia.nservice.R;

public class EditActivity extends Activity {

	private EditText content;
	private Button back;
	/**
	 * Kept as a field and reused as the result, so every extra the caller sent goes back to it
	 * unchanged, apart from "content".
	 */
	private Intent intent;
	public static final int CONTENT = 1;
	public static final int TITLE = 0;
	private int witch = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit);
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		content = (EditText) findViewById(R.id.content);
		String text = intent.getStringExtra("content");
		content.setText(text);
		// The caller must supply a "content" extra, because its length is read directly to place
		// the cursor.
		content.setSelection(text.length());
		back = (Button) findViewById(R.id.back);
		back.setText(intent.getStringExtra("title"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// return the edited text with the caller's request id as result code
				intent.putExtra("content", content.getText().toString());
				// A missing "id" gives -1, which is the same value as Activity.RESULT_OK.
				setResult(intent.getIntExtra("id", -1), intent);
				finish();
			}
		});
	}
}
