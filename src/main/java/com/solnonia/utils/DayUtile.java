/*
 * Gives the number of days in a month, with February at 29 in leap years.
 */
package com.solnonia.utils;

/**
 * 日期类
 * */

public class DayUtile {

	/**
	 * 
	 * @param year
	 *            日历的年
	 * @param month
	 *            日历的月
	 * @return 返回这个月份共有多少天
	 */
	public static int dayCount(int year, int month) {
		// Stays 0 for a month outside 1–12, such as 13.
		int daycount = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daycount = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daycount = 30;
			break;
		case 2:
			if (isLeapYear(year)) {
				daycount = 29;
			} else {
				daycount = 28;
			}
		}
		return daycount;
	}

	private static boolean isLeapYear(int year) {
		// 2000 and 2024 are leap years, but 1900 is not, since it divides by 100 and not by 400.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
}
