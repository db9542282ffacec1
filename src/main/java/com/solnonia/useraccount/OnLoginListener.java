/*
 * Callback interface invoked by LoginListenerTask.fireMsg once a login or registration succeeds.
 */
package com.solnonia.useraccount;

public interface OnLoginListener {
	/** 登陆成功后的回调方法**/
	public void logined();
}
