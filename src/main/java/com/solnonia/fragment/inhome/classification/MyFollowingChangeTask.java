/*
 * Lazily created singleton that passes a chosen following item to each registered
 * OnMyFollowingChangeListener, in registration order.
 */
package com.solnonia.fragment.inhome.classification;

import java.util.ArrayList;
import java.util.List;

public class MyFollowingChangeTask {
	private static MyFollowingChangeTask instance;
	private List<OnMyFollowingChangeListener> onMyFollowingChangeListeners = new ArrayList<OnMyFollowingChangeListener>();

	public static MyFollowingChangeTask getInstance() {
		if (instance == null) {
			instance = new MyFollowingChangeTask();
		}
		return instance;
	}

	private MyFollowingChangeTask() {
	}

	public void addListener(
			OnMyFollowingChangeListener onMyFollowingChangeListener) {
		onMyFollowingChangeListeners.add(onMyFollowingChangeListener);
	}

	public void removeListener(
			OnMyFollowingChangeListener onMyFollowingChangeListener) {
		// Only the first matching entry is removed, so a listener that was added twice stays
		// registered once.
		if (onMyFollowingChangeListeners.contains(onMyFollowingChangeListener)) {
			onMyFollowingChangeListeners.remove(onMyFollowingChangeListener);
		}
	}

	public void fireMsg(MyFollowingModel myFollowingModel) {
		// Listeners must not add or remove themselves from inside onMyFollowChange, because the
		// list is iterated directly.
		for (OnMyFollowingChangeListener omfl : onMyFollowingChangeListeners) {
			if (omfl != null) {
				omfl.onMyFollowChange(myFollowingModel);
			}
		}
	}
}
