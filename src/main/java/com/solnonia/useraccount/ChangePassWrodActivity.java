/*
 * Lets a user change their password by entering a phone number, the current password and the new
 * password twice. The phone field is prefilled with the SIM number's last 11 characters when the
 * device reports one. On ok, the two new entries are compared after trimming. If they match, the
 * button is hidden, a progress bar and popup appear, and ChangePassWordTask calls
 * DarhadApiImpl.changePassWord off the UI thread. onPostExecute dismisses the popup, shows a
 * success popup or an error toast, and restores the button in either case.
 */
package com.solnonia.useraccount;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;
import com.solnonia.utils.StringUtils;

public class ChangePassWrodActivity extends Activity {
	private EditText phone;
	private EditText pass;
	private EditText newPass;
	private EditText newpass1;
	private Button ok;
	private PublicPopupWindow publicPopupWindow;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pass_wrod);
		initViews();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChangePassWrodActivity.this.finish();
			}
		});
		phone = (EditText) findViewById(R.id.phone);
		
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String s = phoneMgr.getLine1Number();
		// With no line number the field is explicitly enabled for manual entry; otherwise it is
		// only prefilled and keeps whatever enabled state the layout gives it.
		if (StringUtils.isEmpty(s)) {
			phone.setEnabled(true);
		} else {
			String phoneNumber = s.substring(Math.max(0, s.length() - 11), s.length());
			phone.setText(phoneNumber);
		}
		pass = (EditText) findViewById(R.id.pass);
		newPass = (EditText) findViewById(R.id.newPass);
		newpass1 = (EditText) findViewById(R.id.newPass1);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the two new-password fields are compared here; the phone and current
				// password are not checked, and two empty fields count as a match.
				if (newpass1.getText().toString().trim()
						.equals(newPass.getText().toString().trim())) {
					// Making ok unclickable and hiding it blocks a second submission until
					// onPostExecute restores it.
					ok.setClickable(false);
					ok.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// A new popup is built on each submission and stored in the field so that
					// onPostExecute and onDestroy can dismiss it.
					publicPopupWindow = new PublicPopupWindow(
							ChangePassWrodActivity.this,
							findViewById(R.id.baseLayout));
					publicPopupWindow.setText("正在提交");
					publicPopupWindow.show();
					ChangePassWordTask changePassWordTask = new ChangePassWordTask();
					changePassWordTask.execute();
				} else {
					Toast.makeText(ChangePassWrodActivity.this, "新密码两次输入的不一致",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
			publicPopupWindow.dismiss();
		}
	}

	private class ChangePassWordTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The fields are read on the worker thread at run time, trimmed, in the order phone,
			// current password, new password.
			boolean result = DarhadApiImpl.getInstance().changePassWord(
					phone.getText().toString().trim(),
					pass.getText().toString().trim(),
					newPass.getText().toString().trim());
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				PublicPopupWindowSuccess publicPopupWindowSuccess = new PublicPopupWindowSuccess(
						ChangePassWrodActivity.this,
						findViewById(R.id.baseLayout));
				publicPopupWindowSuccess.show();
			} else {
				Toast.makeText(ChangePassWrodActivity.this,
						Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
			// This runs on both outcomes, so the user can retry after a failure.
			ok.setClickable(true);
			ok.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

		}

	}
}
