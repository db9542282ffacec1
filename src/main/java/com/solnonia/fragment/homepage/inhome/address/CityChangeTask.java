/*
 * Keeps one shared list of city-change listeners and, on fireMsg, calls each registered listener
 * in the order it was added, passing the same code, city, country and publish flag. A listener
 * stays registered until removeMessage is called with the same object.
 */
package com.solnonia.fragment.homepage.inhome.address;

import java.util.ArrayList;
import java.util.List;

public class CityChangeTask {

	private static CityChangeTask cityChangeTask;

	public static CityChangeTask getInstance() {
		if (cityChangeTask == null) {
			cityChangeTask = new CityChangeTask();
		}
		return cityChangeTask;
	}

	private List<OnCityChangedListener> onCityChangedListeners = new ArrayList<OnCityChangedListener>();

	private CityChangeTask() {

	}

	public void addMessage(OnCityChangedListener onCityChangedListener) {
		onCityChangedListeners.add(onCityChangedListener);
	}

	public void removeMessage(OnCityChangedListener onCityChangedListener) {
		onCityChangedListeners.remove(onCityChangedListener);
	}

	public void fireMsg(String scode, String cityName, String contryName,
			boolean isFromPublish) {

		// Null entries are skipped, and the loop goes on to the remaining listeners.
		for (OnCityChangedListener onCityChangedListener : onCityChangedListeners) {
			if (onCityChangedListener != null) {
				onCityChangedListener.onCityChange(scode, cityName,
						contryName, isFromPublish);
			}
		}
	}
}
