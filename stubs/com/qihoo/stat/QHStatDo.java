package com.qihoo.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stat SDK, which no registry serves: it only records the events it is given,
 * in memory, with their parameters.
 */
public final class QHStatDo {
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private QHStatDo() {
	}

	public static void init(Context context) {
	}

	public static void set360SdkVersion(String version, String key, String secret) {
	}

	public static void setDebug(boolean debug) {
	}

	public static void event(String name, Map<String, String> params) {
		events.add(params == null ? name : name + params);
	}

	public static void event(Context context, String name, Map<String, String> params) {
		event(name, params);
	}

	public static void OnExit() {
		events.add("exit");
	}
}
