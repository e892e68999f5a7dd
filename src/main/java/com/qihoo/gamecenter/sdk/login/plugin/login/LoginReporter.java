package com.qihoo.gamecenter.sdk.login.plugin.login;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to the stat SDK which kind of login the dialog is about to make ("2" typed password,
 * "3" stored password, "4" phone account, "5" stored token).
 */
public final class LoginReporter {
	private LoginReporter() {
	}

	public static void report(String loginType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_type", String.valueOf(loginType));
		QHStatDo.event("360sdk_login_type", params);
	}
}
