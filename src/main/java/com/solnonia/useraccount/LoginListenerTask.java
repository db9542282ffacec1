/*
 * Holds one lazily created, process-wide list of OnLoginListener callbacks. LoginActivity and
 * RegistActivity call fireMsg after a successful login or registration, and fireMsg calls each
 * registered listener in the order it was added.
 */
package com.solnonia.useraccount;

import java.util.ArrayList;
import java.util.List;

public class LoginListenerTask {

	private static LoginListenerTask instance;

	private List<OnLoginListener> onLoginListeners = new ArrayList<OnLoginListener>();

	private LoginListenerTask() {

	}

	public static LoginListenerTask getInstace() {
		if (instance == null) {
			instance = new LoginListenerTask();
		}
		return instance;
	}

	/**
	 * Nulls are ignored but duplicates are not, so a listener added twice is called twice on each
	 * fireMsg.
	 */
	public void addListener(OnLoginListener onLoginListener) {
		if (onLoginListener != null)
			onLoginListeners.add(onLoginListener);
	}

	public void removeListener(OnLoginListener onLoginListener) {
		if (onLoginListener != null && onLoginListeners.contains(onLoginListener))
			onLoginListeners.remove(onLoginListener);
	}

	public void fireMsg() {
		for (OnLoginListener oll : onLoginListeners) {
			if (oll != null) {
				oll.logined();
			}
		}
	}
}
