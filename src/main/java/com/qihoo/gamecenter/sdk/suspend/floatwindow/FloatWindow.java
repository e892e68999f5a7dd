package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The overlay window the floating menu lives in: above every app (SYSTEM_ALERT_WINDOW), at the
 * left edge half way down, taking no key focus from the game.
 */
public class FloatWindow {
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private View content;

	@SuppressWarnings("deprecation")
	public FloatWindow(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	}

	/** Shows view as the window's content, in place of what it showed. */
	public void attach(View view) {
		detach();
		windowManager.addView(view, params);
		content = view;
	}

	/** Takes the window off the screen. */
	public void detach() {
		if (content != null) {
			View shown = content;
			content = null;
			windowManager.removeView(shown);
		}
	}
}
