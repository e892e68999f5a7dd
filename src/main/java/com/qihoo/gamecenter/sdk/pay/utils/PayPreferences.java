package com.qihoo.gamecenter.sdk.pay.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The last pay type (its bank code) and amount (in 1/100 yuan) the user paid with, which the pay
 * screens select and fill in next time.
 */
public final class PayPreferences {
	private static final String LAST_PAY_TYPE = "pay_last_pay_type";
	private static final String LAST_PAY_AMOUNT = "pay_last_pay_amount";

	private PayPreferences() {
	}

	public static void savePayType(Context context, String bankCode) {
		PrefUtil.putString(context, LAST_PAY_TYPE, bankCode);
	}

	public static void save(Context context, String bankCode) {
		savePayType(context, bankCode);
	}

	public static void saveKey(Context context, String bankCode) {
		savePayType(context, bankCode);
	}

	/** The bank code last saved, or null. */
	public static String getLastPayType(Context context) {
		return PrefUtil.getString(context, LAST_PAY_TYPE);
	}

	public static String getKey(Context context) {
		return getLastPayType(context);
	}

	public static void savePayAmount(Context context, String amount) {
		PrefUtil.putString(context, LAST_PAY_AMOUNT, amount);
	}

	public static void saveAmount(Context context, String amount) {
		savePayAmount(context, amount);
	}

	/** The amount last saved, 0 when none. */
	public static long getLastPayAmount(Context context) {
		return DensityUtil.parseLong(PrefUtil.getString(context, LAST_PAY_AMOUNT));
	}

	public static long getAmount(Context context) {
		return getLastPayAmount(context);
	}
}
