/*
 * Generates a random eight-digit password, shows it, and on ok sends it with the account's mobile
 * number to DarhadApiImpl.changeDefaultPassword on a background AsyncTask. The mobile number comes
 * from the "mobile" intent extra, unless the SIM reports a line number, in which case that
 * number's last eleven characters are used. A progress popup is shown before the task starts and
 * dismissed in onPostExecute. A success popup or a toast then reports the outcome, and onDestroy
 * also dismisses the progress popup if it is still showing.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;
import com.solnonia.utils.StringUtils;

import java.security.SecureRandom;

public class ChangeDefaultPasswordActivity extends Activity {

	TextView tvPassWrod;
	private PublicPopupWindow publicPopupWindow;
	private PublicPopupWindowSuccess publicPopupWindowSuccess;
	private String mobile;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_default_password);
		initPopup();
		tvPassWrod = (TextView) findViewById(R.id.pass);

		// 获取默认密码
		TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String pn =phoneMgr.getLine1Number();
		// Without the SIM's number, the number typed on the login screen is reset.
		mobile = getIntent().getStringExtra("mobile");
		if (!StringUtils.isEmpty(pn)) {
			// Keeps the last 11 characters, and Math.max guards shorter values: a 14-character
			// "+8610000000000" becomes "10000000000", while an 8-character number is kept whole.
			mobile = pn.substring(Math.max(0, pn.length() - 11), pn.length());
		}
		// nextInt(100000000) yields 0 to 99,999,999 and %08d left-pads with zeros, so 42 becomes
		// "00000042" and the text is always eight digits.
		String pass = String.format("%08d", new SecureRandom().nextInt(100000000));
		tvPassWrod.setText(pass);
		// PostTask sends newPassword, so it has to be the same string the user sees on screen.
		newPassword = pass;
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (publicPopupWindow != null) {
					publicPopupWindow.show();
				}
				// The popup stays up while the request runs and is dismissed in onPostExecute;
				// each tap starts another task.
				new PostTask().execute();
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

	private void initPopup() {
		publicPopupWindow = new PublicPopupWindow(this, findViewById(R.id.baseLayout));
		
		publicPopupWindowSuccess = new PublicPopupWindowSuccess(this, findViewById(R.id.baseLayout));
	}
	
	private class PostTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = DarhadApiImpl.getInstance().changeDefaultPassword(mobile, newPassword);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				// If the activity is already finishing, the success popup is skipped and a short
				// toast reports success instead.
				if (publicPopupWindowSuccess != null && !isFinishing()) {
					publicPopupWindowSuccess.show();
				}
				else
					Toast.makeText(ChangeDefaultPasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(ChangeDefaultPasswordActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
}
