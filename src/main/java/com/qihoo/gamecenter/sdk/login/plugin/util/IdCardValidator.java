package com.qihoo.gamecenter.sdk.login.plugin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Mainland resident identity card numbers: 18 characters (area, birth date yyyyMMdd, order, and a
 * check character over the first 17 by ISO 7064 MOD 11-2, 10 written X), or the older 15 digits
 * (birth date yyMMdd of the 1900s, no check character).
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
		if (id.matches("[1-9][0-9]{14}")) {
			return isDate("19" + id.substring(6, 12));
		}
		if (!id.matches("[1-9][0-9]{16}[0-9Xx]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == CHECKS.charAt(sum % 11);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
