/*
 * Signs the user in with a phone number and password, prefilling both from the "userInfo"
 * preferences. The phone field first gets the stored USER_NAME and is then overwritten with the
 * SIM number's last 11 characters if the device reports one. Login runs LoginTask off the UI
 * thread behind a progress popup. On success, the trimmed credentials are saved back to the same
 * preferences, every OnLoginListener registered with LoginListenerTask is notified, and the
 * activity finishes. Links lead to ChangeDefaultPasswordActivity, which receives the typed phone
 * as the "mobile" extra, and to RegistActivity, which replaces this screen.
 */
package com.solnonia.useraccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.StringUtils;

public class LoginActivity extends FragmentActivity {

	private PublicPopupWindow publicPopupWindow;
	private EditText phoneNumber;
	private EditText passWord;
	private Button login;
	private Button regist;
	private TextView findPassWord;

	/**
	 * Opened and read in onCreate and written in LoginTask.onPostExecute; RegistActivity writes
	 * the same file and keys.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initViews();
		// 获取手机号码
		TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String pn =phoneMgr.getLine1Number();
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userName = sp.getString("USER_NAME", "");
		phoneNumber.setText(userName);
		// Order matters: when a SIM number is present, it replaces the saved user name set just
		// above.
		if (!StringUtils.isEmpty(pn)) {
			String temp = pn.substring(Math.max(0, pn.length() - 11), pn.length());
			phoneNumber.setText(temp);
		}
		String password = sp.getString("PASSWORD", "");
		passWord.setText(password);
	}

	private void initViews() {
		
		findPassWord = (TextView) findViewById(R.id.findpasword);
		// The listener reads phoneNumber only at tap time, so it works even though phoneNumber is
		// assigned a few lines later.
		findPassWord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent().setClass(LoginActivity.this, ChangeDefaultPasswordActivity.class)
						.putExtra("mobile", phoneNumber.getText().toString().trim()));
			}
		});
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		passWord = (EditText) findViewById(R.id.passWord);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup is created on the first attempt and reused for later ones.
				if (publicPopupWindow == null) {
					publicPopupWindow = new PublicPopupWindow(
							LoginActivity.this, findViewById(R.id.baseLayout));
				}
				publicPopupWindow.setText("正在登录中");
				publicPopupWindow.show();
				LoginTask loginTask = new LoginTask();
				loginTask.execute();
			}
		});
		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
				// Finishing here takes this screen off the back stack behind RegistActivity.
				LoginActivity.this.finish();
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

	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = DarhadApiImpl.getInstance().login(
					phoneNumber.getText().toString().trim(),
					passWord.getText().toString().trim());
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
				// The trimmed values saved here are what onCreate reads back on the next visit.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("USER_NAME", phoneNumber.getText().toString().trim());
				editor.putString("PASSWORD", passWord.getText().toString().trim());
				editor.commit();
				// Listeners are notified before finish, while this activity is still alive.
				LoginListenerTask.getInstace().fireMsg();
				finish();
			}
			else {
				Toast.makeText(LoginActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_LONG).show();
			}
		}

	}

}
