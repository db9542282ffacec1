/*
 * Lets a signed-in user send a reply to an item, given the item's type and id from the launching
 * intent. initViews maps the incoming type to a feedback code and wires the buttons. A tap on OK
 * trims the text, disables the button and starts PostReplyTask, which calls saveFeedback off the
 * main thread. On success the screen shows a toast and closes; on failure it re-enables OK and
 * shows the shared error message.
 */
package com.solnonia.detail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.GetUserAccountInfo;

public class ReplyActivity extends Activity {
	private Button btnOk;
	private String content;
	private EditText etContent;
	/**
	 * Holds the incoming type until initViews overwrites it with the feedback code that is sent.
	 */
	private String infoType = "";
	private String infoId = "";
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reply);
		initViews();
	}

	private void initViews() {
		btnOk = (Button) findViewById(R.id.btnOk);
		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(this);
		infoType = getIntent().getStringExtra("infoType");
		infoId = getIntent().getStringExtra("infoId");
		// 将传入的信息类型转换为反馈类型
		if (infoType.equals("0")) {
			infoType = "1";
		} else {
			// Any value other than "0", for example "3", is sent as "2".
			infoType = "2";
		}
		etContent = (EditText) findViewById(R.id.etContent);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is copied into a field on the main thread, so the background task sends
				// the text as it was at the tap.
				content = etContent.getText().toString().trim();
				// Taps wait until this send has ended.
				btnOk.setClickable(false);
				new PostReplyTask().execute();
			}
		});
	}

	/**
	 * All four fields are read in doInBackground, so they must be set before execute is called, as
	 * the click handler does.
	 */
	private class PostReplyTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean temp = DarhadApiImpl.getInstance().saveFeedback(infoType,
					infoId, content, phoneNumber);
			return temp;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(ReplyActivity.this, "发送成功！", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				// OK is re-enabled only here; after a success the screen closes, so the button
				// stays disabled.
				btnOk.setClickable(true);
				Toast.makeText(ReplyActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
