package com.solnonia.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Trims the text; null gives "".
	 */
	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}
}
