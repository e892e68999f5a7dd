package com.qihoo.gamecenter.sdk.pay.prefs;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The security credit last set (in 1/100 yuan): above it a bound-card payment needs an SMS code.
 */
public final class CreditPrefs {
	private static final String CREDIT = "pay_security_credit";

	private CreditPrefs() {
	}

	/** The credit last saved, 0 before the first. */
	public static long getCredit(Context context) {
		return DensityUtil.parseLong(PrefUtil.getString(context, CREDIT));
	}

	public static void setCredit(Context context, long credit) {
		PrefUtil.putString(context, CREDIT, String.valueOf(credit));
	}
}
