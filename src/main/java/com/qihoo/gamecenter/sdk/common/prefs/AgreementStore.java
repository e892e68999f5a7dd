package com.qihoo.gamecenter.sdk.common.prefs;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.PayVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's small stored facts: whether the user agreed to the terms, the last pay amount, the
 * SDK's version and key for the stat SDK, and the parameters of its stat events.
 */
public final class AgreementStore {
	/** The key the stat SDK files this SDK's events under. */
	public static String sdkKey = "gamecenter_sdk";

	private static final String AGREED = "user_agreement_agreed";
	private static final String LAST_AMOUNT = "last_pay_amount";

	private AgreementStore() {
	}

	public static String getSdkVersion() {
		return PayVersion.VERSION_NAME;
	}

	/** Whether the user ticked the terms; false until they do. */
	public static boolean isAgreed(Context context) {
		return PrefUtil.getBoolean(context, AGREED);
	}

	public static void setAgreed(Context context, boolean agreed) {
		PrefUtil.putBoolean(context, AGREED, agreed);
	}

	/** Keeps the amount of the pay under way, which contextParams reports. */
	public static void saveAmount(Context context, Long amount) {
		PrefUtil.putString(context, LAST_AMOUNT, String.valueOf(amount));
	}

	public static void saveLastAmount(Context context, Long amount) {
		saveAmount(context, amount);
	}

	/** The parameters of a stat event that reports a message (a failure's reason). */
	public static Map<String, String> wrap(String message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg", message);
		return params;
	}

	public static Map<String, String> messageParams(String message) {
		return wrap(message);
	}

	public static Map<String, String> encode(String message) {
		return wrap(message);
	}

	/** The parameters of a stat event about the game's pay: its package, app key and last amount. */
	public static Map<String, String> contextParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkg", context.getPackageName());
		params.put("appkey", AppConfig.getAppKey(context));
		params.put("amount", String.valueOf(DensityUtil.parseLong(PrefUtil.getString(context, LAST_AMOUNT))));
		return params;
	}

	public static Map<String, String> wrapContext(Context context) {
		return contextParams(context);
	}

	public static Map<String, String> encode(Activity activity) {
		return contextParams(activity);
	}
}
