/*
 * Stores and reads a name and a phone number in the private SharedPreferences file "publishname"
 * through one lazily created instance. Each call reopens the preferences from the given context,
 * so the sp field holds only the last handle used.
 */
package com.solnonia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 记录用户页面输入的姓名
 *
 */
public class PublishNameUtil {

	private static PublishNameUtil instance;

	SharedPreferences sp;

	private PublishNameUtil() {

	}

	public static PublishNameUtil getInstance() {
		if (instance == null) {
			instance = new PublishNameUtil();

		}
		return instance;
	}

	public String getPublishName(Context context) {

		sp = context.getSharedPreferences("publishname", Context.MODE_PRIVATE);
		// Returns an empty string when no name has been saved.
		String name = sp.getString("name", "");
		Log.e("测试name", "测试name = " + name);
		return name;
	}

	public void setPublishName(Context context, String name) {
		sp = context.getSharedPreferences("publishname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", name);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}

	public String getPublishPhone(Context context) {

		sp = context.getSharedPreferences("publishname", Context.MODE_PRIVATE);
		String phone = sp.getString("phone", "");
		return phone;
	}

	public void setPublishPhone(Context context, String phone) {
		sp = context.getSharedPreferences("publishname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

}
