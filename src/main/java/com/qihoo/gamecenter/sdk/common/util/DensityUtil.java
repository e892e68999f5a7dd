package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.AppConfig;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * Screen sizes for the SDK's screens, built in code: dip to pixels, scaled text. Also the small
 * helpers the screens share: the keyboard, listener arguments, numbers in server text, the game's
 * and device's identity, and the signed query of the pay and account requests.
 */
public final class DensityUtil {
	private static float density = 1f;

	/** The newest pay record time seen; saved by saveMaxRecordTime. */
	public static long maxRecordTime;

	private static final String MAX_RECORD_TIME = "pay_max_record_time";
	private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private DensityUtil() {
	}

	/** Reads the screen's density before a screen is built. */
	public static void initDensity(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
	}

	/** dip to whole pixels on context's screen. */
	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dip) {
		return dipToPx(context, dip);
	}

	public static int dpToPx(Context context, float dip) {
		return dipToPx(context, dip);
	}

	public static int dp2px(Context context, float dip) {
		return dipToPx(context, dip);
	}

	public static int dp(Context context, float dip) {
		return dipToPx(context, dip);
	}

	/**
	 * A text size in dip that shows like size sp: the screens set sizes with COMPLEX_UNIT_DIP, so the
	 * user's font scale is applied here.
	 */
	public static float scaleTextSize(Context context, float size) {
		return size * context.getResources().getConfiguration().fontScale;
	}

	public static float spToPx(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float sp2px(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float scaleSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float scaledSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	public static float adjustTextSize(Context context, float size) {
		return scaleTextSize(context, size);
	}

	/** Hides the soft keyboard of activity's window. */
	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	/** The first of a listener's arguments that is a type, or null. */
	public static <T> T findArg(Object[] args, Class<T> type) {
		if (args != null) {
			for (Object arg : args) {
				if (type.isInstance(arg)) {
					return type.cast(arg);
				}
			}
		}
		return null;
	}

	/** The argument at index, or null when there is none. */
	public static String getAt(int index, String... args) {
		return args == null || index < 0 || index >= args.length ? null : args[index];
	}

	public static String getArg(int index, String... args) {
		return getAt(index, args);
	}

	public static String getItem(int index, String... args) {
		return getAt(index, args);
	}

	/**
	 * An amount in fen written in yuan, with the fen kept and no trailing zeros: 1999 gives
	 * "19.99", 1000 gives "10".
	 */
	public static String toYuan(long fen) {
		return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
	}

	/** The number text holds, or 0 when it holds none. */
	public static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return 0L;
		}
	}

	public static long toLong(String text) {
		return parseLong(text);
	}

	/**
	 * The whole number at the start of a server value ("1200.00" gives "1200"), "0" when it starts
	 * with none (null, "", "abc").
	 */
	public static String cleanNumber(String text) {
		String value = text == null ? "" : text.trim();
		int end = value.startsWith("-") ? 1 : 0;
		while (end < value.length() && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 || value.substring(0, end).equals("-") ? "0" : value.substring(0, end);
	}

	public static int[] getLocationOnScreen(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	public static int[] getLocationInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	public static String getAppKey(Context context) {
		return AppConfig.getAppKey(context);
	}

	/** The secret that signs pay and account requests: the game's private key. */
	public static String getSignKey(Context context) {
		return AppConfig.getPrivateKey(context);
	}

	public static String getAppId(Context context) {
		return String.valueOf(AppConfig.getAppId(context));
	}

	/** Where a pay request comes from: the game's channel. */
	public static String getSrc(Context context) {
		return AppConfig.getChannel(context);
	}

	/** The device's id. Apps cannot read the IMEI, so this is the device's ANDROID_ID. */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The device in one line: "model|Android version|device id". */
	public static String getPhoneInfo(Context context) {
		return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getImei(context);
	}

	/** A fresh random key of 16 letters and digits. */
	public static String generateKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return key.toString();
	}

	/**
	 * The signed query of a request. Parameters with a null or empty value are left out; the others
	 * go in name order as name=value (value URL-encoded as UTF-8), joined by '&'. Last comes
	 * sign = lowercase hex MD5 of the values (not encoded) joined in the same order with nothing
	 * between them, followed by signKey. For a=1, b=x y and key k: "a=1&b=x+y&sign=" + md5("1x yk").
	 */
	public static String buildQuery(TreeMap<String, String> params, String signKey) {
		StringBuilder query = new StringBuilder();
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			String value = param.getValue();
			if (value == null || value.length() == 0) {
				continue;
			}
			query.append(param.getKey()).append('=').append(encode(value)).append('&');
			signed.append(value);
		}
		return query.append("sign=").append(Md5Util.md5(signed + signKey)).toString();
	}

	/** Saves maxRecordTime. */
	public static void saveMaxRecordTime(Context context) {
		PrefUtil.putString(context, MAX_RECORD_TIME, String.valueOf(maxRecordTime));
	}

	/** The pay record time last saved by saveMaxRecordTime, 0 before the first. */
	public static long getLastMaxRecordTime(Context context) {
		return parseLong(PrefUtil.getString(context, MAX_RECORD_TIME));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
