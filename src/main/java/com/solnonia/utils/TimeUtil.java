package com.solnonia.utils;

public class TimeUtil {

	/**
	 * The short form of a server time for a list row: "2026-12-17 10:26:56" gives "12-17 10:26".
	 * A text shorter than "yyyy-MM-dd HH:mm" is returned as it is, and null gives "".
	 */
	public static String subTime(String time) {
		if (time == null) {
			return "";
		}
		if (time.length() < 16) {
			return time;
		}
		return time.substring(5, 16);
	}
}
