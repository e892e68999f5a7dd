package com.qihoo.gamecenter.sdk.login.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.qihoo.gamecenter.sdk.common.util.PasswordEncoder;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * Stored replies of the phone sign-ins, the password rules of the registration screens, and their
 * account requests.
 */
public final class DataStore {
	private DataStore() {
	}

	/** Keeps data under key (up_line_sms, down_line_sms) in the app's preferences. */
	public static void save(String data, String key) {
		Context context = UiUtils.appContext();
		if (context != null) {
			context.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit().putString(key, data).apply();
		}
	}

	public static void store(String data, String key) {
		save(data, key);
	}

	/**
	 * A password easy to guess: one character repeated, a run of consecutive digits or letters
	 * (123456, abcdef, 654321), or digits only shorter than 8.
	 */
	public static boolean isWeak(String password) {
		if (password == null || password.length() == 0) {
			return true;
		}
		boolean same = true;
		boolean up = true;
		boolean down = true;
		for (int i = 1; i < password.length(); i++) {
			int step = password.charAt(i) - password.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		boolean digits = password.matches("[0-9]+");
		return same || up || down || (digits && password.length() < 8);
	}

	public static boolean isWeakPassword(String password) {
		return isWeak(password);
	}

	public static boolean isPoor(String password) {
		return isWeak(password);
	}

	public static boolean isPoorPassword(String password) {
		return isWeak(password);
	}

	/**
	 * Passwords take visible ASCII only: the text without other characters, or null when it has
	 * none to drop.
	 */
	public static Editable clean(Editable text) {
		String value = text.toString();
		String kept = value.replaceAll("[^\\x21-\\x7e]", "");
		return kept.equals(value) ? null : new SpannableStringBuilder(kept);
	}

	public static Editable filterInput(Editable text) {
		return clean(text);
	}

	public static Editable filterEditable(Editable text) {
		return clean(text);
	}

	/** The request that changes the phone account's temporary password to newPwd. */
	public static String modifyPassword(Activity activity, String phone, String tmpPwd, String newPwd) {
		return HttpAgent.buildUrl(activity, "CommonAccount.modifyPass", "account", phone,
				"oldpwd", PasswordEncoder.encode(tmpPwd), "newpwd", PasswordEncoder.encode(newPwd));
	}

	/** The request that registers phone with password pwd, proven by the SMS code. */
	public static String buildRegisterRequest(Activity activity, String phone, String pwd, String smsCode) {
		return HttpAgent.buildUrl(activity, "CommonAccount.regByMobile", "phone", phone,
				"password", PasswordEncoder.encode(pwd), "smscode", smsCode);
	}
}
