package com.qihoo.gamecenter.sdk.common.strings;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's common texts: each key's text is the string resource of the same name.
 */
public final class StringResolver {
	public enum StringKey {
		debug_mode_pro,
	}

	private StringResolver() {
	}

	public static String getString(StringKey key) {
		Context context = application();
		if (context == null) {
			return key.name();
		}
		int id = context.getResources().getIdentifier(key.name(), "string", context.getPackageName());
		return id == 0 ? key.name() : context.getString(id);
	}

	public static String resolve(StringKey key) {
		return getString(key);
	}

	public static String get(StringKey key) {
		return getString(key);
	}

	/** The texts are read before any screen hands over a context, so the process's own is used. */
	private static Context application() {
		try {
			return (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
