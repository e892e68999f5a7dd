package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the SDK's screens, built in code: dip to pixels, scaled text.
 */
public final class DensityUtil {
	private static float density = 1f;

	private DensityUtil() {
	}

	/** Reads the screen's density before a screen is built. */
	public static void initDensity(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
	}
}
