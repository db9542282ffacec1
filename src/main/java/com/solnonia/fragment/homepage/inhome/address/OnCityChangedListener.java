/*
 * Callback that CityChangeTask.fireMsg invokes with the chosen city's details.
 */
package com.solnonia.fragment.homepage.inhome.address;

public interface OnCityChangedListener {

	void onCityChange(String scode, String cityName, String contryName,
			boolean isFromPublish);
}
