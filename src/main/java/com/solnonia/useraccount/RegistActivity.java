/*
 * Registers a new account for the phone number on screen, using either a randomly drawn six-digit
 * default password or one the user types twice. The checkbox chooses which password is used and
 * hides the two password rows while checked, and a separate toggle button enables or disables ok.
 * Tapping the agreement text fetches a notice URL on a background task and opens it in
 * WebActivity. On successful registration, the phone and chosen password are saved to the
 * "userInfo" preferences that LoginActivity reads, login listeners fire, and the screen closes.
 */
package com.solnonia.useraccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;
import com.solnonia.utils.StringUtils;
import com.solnonia.web.WebActivity;

import java.security.SecureRandom;

public class RegistActivity extends Activity {

	private EditText phone;
	private EditText confirmPassword;
	private EditText password;
	private Button ok;
	private PublicPopupWindow publicPopupWindow;
	/**
	 * Set just before RegistTask starts, then read both by the task on the worker thread and when
	 * saving preferences, so the server and the stored login get the same password.
	 */
	private String finalPassword;
	private String defaultPassword;
	private CheckBox checkBox;
	private TableRow tablerow;
	private TableRow tableRow2;
	private Button btnCheck;
	private TextView agreement;
	/**
	 * Starts true to match an enabled ok; each btnCheck tap flips it and sets ok's enabled state
	 * to the new value.
	 */
	private boolean checked = true;
	private TextView tvRegisterNotice;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		initViews();
	}

	private void initViews() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// Each registration screen draws its own six-digit default password and shows it on the box.
		defaultPassword = String.format("%06d", new SecureRandom().nextInt(1000000));
		// nextInt(1000000) gives 0 to 999,999, and %06d pads it, so 7301 is shown and sent as
		// "007301".
		checkBox.setText("使用默认密码 " + defaultPassword);
		tablerow = (TableRow) findViewById(R.id.passwordTableRow);
		tableRow2 = (TableRow) findViewById(R.id.passwordTableRow1);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		agreement = (TextView) findViewById(R.id.agreement);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (publicPopupWindow == null) {
					publicPopupWindow = new PublicPopupWindow(RegistActivity.this, findViewById(R.id.baseLayout));
				}
				// The popup is only created here, not shown; getRegisterNotice.onPostExecute
				// dismisses it only if something else has shown it.
				new getRegisterNotice().execute();
			}
		});
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked = !checked;
				if (checked) {
					btnCheck.setBackgroundResource(R.drawable.chekbox_checked);
					ok.setEnabled(checked);
				} else {
					btnCheck.setBackgroundResource(R.drawable.chekbox_unchecked);
					ok.setEnabled(checked);
				}
			}
		});
		phone = (EditText) findViewById(R.id.phoneNumber);
		TelephonyManager phoneMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String pn =phoneMgr.getLine1Number();
		// With no SIM number the field is enabled for typing; otherwise it is prefilled with the
		// last 11 characters.
		if (StringUtils.isEmpty(pn)) {
			phone.setEnabled(true);
		} else {
			pn = pn.substring(Math.max(0, pn.length() - 11), pn.length());
			phone.setText(pn);
		}
		
		password = (EditText) findViewById(R.id.passWord);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (publicPopupWindow == null) {
					publicPopupWindow = new PublicPopupWindow(RegistActivity.this,
							findViewById(R.id.baseLayout));
				}
				// A checked box sends the default password and ignores both password fields.
				if (checkBox.isChecked()) {
					publicPopupWindow.setText("正在注册...");
					publicPopupWindow.show();
					finalPassword = defaultPassword;
					RegistTask registTask = new RegistTask();
					registTask.execute();
				} else {
					String passString = password.getText().toString().trim();
					String confirmString = confirmPassword.getText().toString().trim();
					// An empty password after trimming is rejected before the comparison, so two
					// blank fields cannot register.
					if ("".equals(passString)) {
						Toast.makeText(RegistActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
						return;
					} else if (passString.equals(confirmString)) {
						publicPopupWindow.setText("正在注册...");
						publicPopupWindow.show();
						finalPassword = passString;
						RegistTask registTask = new RegistTask();
						registTask.execute();
					} else {
						Toast.makeText(RegistActivity.this, "密码与确认密码不一致", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
		});

		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// arg1 is the new checked state: checking the box hides both password rows, and
				// unchecking shows them again.
				if (arg1) {
					tablerow.setVisibility(View.GONE);
					tableRow2.setVisibility(View.GONE);
				} else {
					tablerow.setVisibility(View.VISIBLE);
					tableRow2.setVisibility(View.VISIBLE);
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

	private class RegistTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The phone is read and trimmed from the field at run time, while finalPassword is the
			// value fixed when ok was tapped.
			boolean success = DarhadApiImpl.getInstance().regist(
					phone.getText().toString().trim(), finalPassword);
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				PublicPopupWindowSuccess publicPopupWindowSuccess = new PublicPopupWindowSuccess(
						RegistActivity.this, findViewById(R.id.baseLayout));
				publicPopupWindowSuccess.show();
				// Saved under the same keys LoginActivity reads, so the next login screen is
				// prefilled with these credentials.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("USER_NAME", phone.getText().toString().trim());
				editor.putString("PASSWORD", finalPassword);
				editor.commit();
				// A successful registration notifies the same listeners as a successful login.
				LoginListenerTask.getInstace().fireMsg();
				finish();
			} else {
				Toast.makeText(RegistActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class getRegisterNotice extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = DarhadApiImpl.getInstance().getRegisterNotice();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			// A null result counts as failure; any other string is passed to WebActivity as the
			// "url" extra along with a title.
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("url", result);
				intent.putExtra("title", "注册须知");
				intent.setClass(RegistActivity.this, WebActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(RegistActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
