/*
 * Helpers the login screens share, almost all static and stateless: most forward to DensityUtil,
 * NetworkUtil or ToastUtil, and many names are aliases that call one method, so a change to
 * dipToPx, hideKeyboard, showSoftInput, getDevicePhoneNumber, isNumeric, isPhoneNumber,
 * setClickableText or parseResponse reaches every alias. appContext reaches the process's
 * Application without a screen, and createLoginManager builds on it. parseResponse turns a reply
 * string into an HttpResult. generatePassword draws from PASSWORD_CHARS and asks DataStore.isWeak
 * to reject a draw.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LicenseActivity;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Helpers of the login screens: sizes, keyboard, network, the device's phone, links in text and
 * account replies.
 */
public class UiUtils {
	/**
	 * The 31 characters generatePassword draws from: 23 lowercase letters without i, l and o, and
	 * the digits 2 to 9.
	 */
	private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";

	/**
	 * Rounding is DensityUtil's; dp, dip2px, dpToPx and dp2px all end here.
	 */
	public static int dipToPx(Context context, float dip) {
		return DensityUtil.dipToPx(context, dip);
	}

	public static int dp(Context context, float dip) {
		return dipToPx(context, dip);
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

	public static void hideKeyboard(Activity activity) {
		DensityUtil.hideSoftInput(activity);
	}

	public static void hideSoftInput(Activity activity) {
		hideKeyboard(activity);
	}

	public static void showSoftInput(Context context, View view) {
		// Without an input method service nothing happens; SHOW_IMPLICIT asks for the keyboard as
		// a request the user did not make explicitly.
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showKeyboard(Context context, View view) {
		showSoftInput(context, view);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	/** False, after showing toast, when there is no network. */
	public static boolean checkNetwork(Context context, String toast) {
		if (isNetworkAvailable(context)) {
			return true;
		}
		// Only the failing case shows the toast, so a caller can write if (!checkNetwork(...))
		// return; and leave the message to this method.
		ToastUtil.show(context, toast, Toast.LENGTH_SHORT);
		return false;
	}

	/** One-key login needs a ready SIM: its number is what signs in. */
	public static boolean isOneKeyAvailable(Activity activity) {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so an absent, locked or unknown SIM gives false, as does a
		// missing telephony service.
		return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** This device's 11-digit phone number, or null when the SIM does not tell it. */
	public static String getDevicePhoneNumber(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = telephony == null ? null : telephony.getLine1Number();
			if (TextUtils.isEmpty(number)) {
				return null;
			}
			// Example: "+86 123 4567 8901" becomes "8612345678901" (13 digits) and its last 11,
			// "12345678901", are returned; fewer than 11 digits give null.
			number = number.replaceAll("[^0-9]", "");
			return number.length() < 11 ? null : number.substring(number.length() - 11);
		} catch (SecurityException e) {
			Logger.warn("LoginModule.", "UiUtils", "no permission to read the phone number");
			return null;
		}
	}

	public static String getPhoneNumber(Context context) {
		return getDevicePhoneNumber(context);
	}

	public static String getLocalPhoneNumber(Context context) {
		return getDevicePhoneNumber(context);
	}

	public static boolean isNumeric(String text) {
		// ASCII digits only, with no sign, space or separator; null and "" give false.
		return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
	}

	public static boolean isValidPhoneFormat(String text) {
		return isNumeric(text);
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isPhoneNumber(String text) {
		// matches needs the whole string, so "13912345678" passes while "12912345678", 10 digits
		// or 12 digits fail.
		return text != null && text.matches("1[3-9][0-9]{9}");
	}

	public static boolean isValidPhoneNumber(String text) {
		return isPhoneNumber(text);
	}

	/** Whether the network in use is Wi-Fi. */
	public static boolean isWifiConnected(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no capabilities for the active network both count as not
		// Wi-Fi.
		NetworkCapabilities network = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
		return network != null && network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	/** The result JSON of a failed call: {"errno":errno,"errmsg":errmsg}. */
	public static String buildError(int errno, String errmsg) {
		try {
			// Example: buildError(5, "bad") gives {"errno":5,"errmsg":"bad"}; a null errmsg leaves
			// the errmsg key out, because org.json's put with a null value removes the key.
			return new JSONObject().put("errno", errno).put("errmsg", errmsg).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** A TextSizes size (dip) as the screen shows it, the user's font scale applied. */
	public static float getTextSize(Context context, float size) {
		return DensityUtil.scaleTextSize(context, size);
	}

	/** The login screens' look of an input: dark text, light grey hint. */
	public static void applyTheme(Activity activity, CustEditText input) {
		input.setTextColor(Color.BLACK);
		input.setHintTextColor(Color.LTGRAY);
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTablet(Context context) {
		// The size bits are compared as numbers, so LARGE and XLARGE count as a tablet, while
		// SMALL, NORMAL and an undefined size do not.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Before another screen shows: the keyboard goes and the window lays out again. */
	public static void refresh(Activity activity) {
		// The keyboard is hidden first, so the layout pass that follows sees the window without
		// it.
		hideKeyboard(activity);
		activity.getWindow().getDecorView().requestLayout();
	}

	/**
	 * Puts text in view with [start, end) underlined and [clickStart, clickEnd) answering span.
	 */
	public static void setClickableText(TextView view, SpannableString text, ClickableSpan span, int start,
			int end, int clickStart, int clickEnd) {
		// Both spans are exclusive at both ends, so text added at their edges does not join them;
		// the underlined and the clickable ranges are separate and need not match.
		text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(span, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		// Without LinkMovementMethod a tap never reaches the ClickableSpan.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void applyLinkSpan(TextView view, SpannableString text, ClickableSpan span, int start, int end,
			int clickStart, int clickEnd) {
		setClickableText(view, text, span, start, end, clickStart, clickEnd);
	}

	/** The reply to request as JSON and text; null when there was no reply. */
	public static HttpResult parseResponse(String tag, Activity activity, String response, String request) {
		// Null and "" both count as no reply; every other string gives a result, even one that is
		// not JSON.
		if (TextUtils.isEmpty(response)) {
			Logger.warn("LoginModule.", tag, "no reply");
			return null;
		}
		HttpResult result = new HttpResult();
		result.payload = response;
		// json and data come from JsonParser, while errno is read on its own with org.json below.
		result.json = JsonParser.parse(response);
		result.data = result.json;
		try {
			// A reply that is not JSON, or JSON without errno, leaves errno at -1, and payload
			// still holds the text.
			result.errno = new JSONObject(response).optInt("errno", -1);
		} catch (JSONException e) {
			Logger.warn("LoginModule.", tag, "reply is not JSON");
		}
		return result;
	}

	public static HttpResult parseHttpResult(String tag, Activity activity, String response, String request) {
		return parseResponse(tag, activity, response, request);
	}

	/** A registration's first password: 8 letters and digits, never a weak one. */
	public static String generatePassword() {
		// Each of the 8 characters is drawn uniformly from the 31 of PASSWORD_CHARS.
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder(8);
		for (int i = 0; i < 8; i++) {
			password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		String made = password.toString();
		// A draw that DataStore.isWeak rejects (say one character eight times, or a run such as
		// "abcdefgh") starts over by recursion.
		return DataStore.isWeak(made) ? generatePassword() : made;
	}

	public static LoginManager createLoginManager(LoginListener listener) {
		// appContext can return null, and LoginManager is then built with null.
		return new LoginManager(appContext(), listener);
	}

	public static void openUserExperience(Activity activity, boolean landscape) {
		LicenseActivity.open(activity, LicenseActivity.USER_EXPERIENCE, landscape);
	}

	public static void openSoftLicense(Activity activity, boolean landscape) {
		LicenseActivity.open(activity, LicenseActivity.SOFT_LICENSE, landscape);
	}

	/** One request parameter. */
	public static class NameValuePair2 extends BasicNameValuePair {
		public NameValuePair2(String name, String value) {
			super(name, value);
		}
	}

	/** The process's application, for the texts and stores that have no screen at hand. */
	public static Context appContext() {
		try {
			// currentApplication is static, so invoke takes null as its target; a missing class or
			// method, a failed call or a failed cast all give null, and the call itself can return
			// null too, so callers check for null.
			return (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
