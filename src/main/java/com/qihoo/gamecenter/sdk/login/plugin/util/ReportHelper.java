package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how long a login step took to the stat SDK.
 */
public final class ReportHelper {
	private ReportHelper() {
	}

	public static void reportDuration(Context context, long millis, String step) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("step", step);
		params.put("ms", String.valueOf(millis));
		QHStatDo.event("360sdk_login_duration", params);
	}
}
