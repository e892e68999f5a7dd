package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for the SDK's screens and tasks. A call from a background thread is posted to the main
 * thread.
 */
public final class ToastUtil {
	private ToastUtil() {
	}

	public static void show(final Context context, final CharSequence text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
		}
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}
}
