/*
 * Keeps one lazily created, shared list of OnUserInfoChanged listeners, and fireMsg notifies each
 * one in the order it was added.
 */
package com.solnonia.useraccount;

import java.util.ArrayList;
import java.util.List;

public class OnUserInfoChangedTask {

	private static OnUserInfoChangedTask instance;

	List<OnUserInfoChanged> onUserInfoChangeds = new ArrayList<OnUserInfoChanged>();

	private OnUserInfoChangedTask() {

	}

	public static OnUserInfoChangedTask getInstance() {
		if (instance == null) {
			instance = new OnUserInfoChangedTask();
		}
		return instance;
	}

	public void addListener(OnUserInfoChanged onUserInfoChanged) {
		// The contains check blocks duplicates, so re-adding a listener still gives one call per
		// fireMsg. A null can be added once, and fireMsg then skips it.
		if (!onUserInfoChangeds.contains(onUserInfoChanged))
			onUserInfoChangeds.add(onUserInfoChanged);
	}

	public void removeListener(OnUserInfoChanged onUserInfoChanged) {
		if (onUserInfoChangeds.contains(onUserInfoChanged))
			onUserInfoChangeds.remove(onUserInfoChanged);
	}

	public void fireMsg() {
		for (OnUserInfoChanged ouic : onUserInfoChangeds) {
			if (ouic != null) {
				ouic.onChange();
			}
		}
	}
}
