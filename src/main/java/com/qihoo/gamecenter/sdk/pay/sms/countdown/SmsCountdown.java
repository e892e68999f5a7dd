package com.qihoo.gamecenter.sdk.pay.sms.countdown;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The SMS code waits of the pay screens, kept outside any view so a reopened SMS box goes on
 * counting: for each key (the pay token, or the md5 of what the code was sent for) when the
 * next code may be asked for, and the last tip shown.
 */
public final class SmsCountdown {
	private static final Map<String, Long> ENDS = new HashMap<String, Long>();
	private static final Map<String, String> TIPS = new HashMap<String, String>();

	private SmsCountdown() {
	}

	/** Starts a wait of secs seconds under key (0 ends it), and keeps the first tip given. */
	public static synchronized void start(String key, long secs, String... tips) {
		ENDS.put(key, SystemClock.elapsedRealtime() + secs * 1000L);
		if (tips != null && tips.length > 0 && tips[0] != null) {
			TIPS.put(key, tips[0]);
		}
	}

	/** The seconds left under key, 0 when none. */
	public static synchronized long getRemaining(String key) {
		Long end = ENDS.get(key);
		long left = end == null ? 0L : end - SystemClock.elapsedRealtime();
		return left <= 0L ? 0L : (left + 999L) / 1000L;
	}

	public static synchronized String getTips(String key) {
		return TIPS.get(key);
	}

	public static synchronized void saveTips(String key, String tip) {
		TIPS.put(key, tip);
	}
}
