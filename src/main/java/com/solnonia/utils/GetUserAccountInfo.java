/*
 * Reads the saved USER_NAME from the private "userInfo" preferences through one lazily made shared
 * instance.
 */
package com.solnonia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取用户电话号码的获取用户账户信息的类
 */
public class GetUserAccountInfo {

	private static GetUserAccountInfo instance;
	private SharedPreferences sp;
	private String userName;

	private GetUserAccountInfo() {

	}

	public static GetUserAccountInfo getInstance() {

		if (instance == null) {
			instance = new GetUserAccountInfo();
		}

		return instance;
	}

	public String getPhoneNumber(Context context) {
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName = sp.getString("USER_NAME", "");
		// An empty string, which is also the default when the key is absent, becomes null.
		if (!userName.equals("")) {
			return userName;

		} else {
			return null;
		}

	}

}
