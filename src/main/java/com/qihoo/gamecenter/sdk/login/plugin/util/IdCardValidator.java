package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Checks a resident identity card number: 18 characters (17 digits and a check digit or X,
 * weighted mod 11), or the old 15 digits; the birth date in it must be a real date.
 */
public final class IdCardValidator {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECKS = "10X98765432";

	private IdCardValidator() {
	}

	public static boolean isValid(String id) {
		if (id == null) {
			return false;
		}
		String number = id.trim().toUpperCase();
		if (number.matches("\\d{15}")) {
			return isDate("19" + number.substring(6, 12));
		}
		if (!number.matches("\\d{17}[\\dX]") || !isDate(number.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (number.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECKS.charAt(sum % 11) == number.charAt(17);
	}

	/** yyyyMMdd names a real day. */
	private static boolean isDate(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		if (year < 1800 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		int[] days = { 31, year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		return day <= days[month - 1];
	}
}
