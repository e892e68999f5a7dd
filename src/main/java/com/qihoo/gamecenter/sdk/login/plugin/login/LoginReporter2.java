package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to the stat SDK how a login began: "1" automatic, "2" one-key, "3" the login dialog.
 */
public final class LoginReporter2 {
	private final Intent intent;

	public LoginReporter2(Activity activity, Intent intent) {
		this.intent = intent;
	}

	public void report(String start) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_start", start);
		params.put("function_code", String.valueOf(intent.getIntExtra("function_code", 0)));
		QHStatDo.event("360sdk_login_start", params);
	}
}
