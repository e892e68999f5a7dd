/*
 * Holds the floating message window's state and removes the window on dismiss; dismissRunnable
 * lets the same dismissal be posted to handler.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.os.Handler;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public final class MessageWindowManager {
	
	public static interface OnDismissListener {
		void onDismiss();
	}

	public OnDismissListener dismissListener;
	public WindowManager windowManager = null;
	public MessageFloatWindow floatWindow = null;
	public boolean showing = false;
	public Handler handler = new Handler();
	
	public Runnable dismissRunnable = new Runnable() {
		
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public void dismiss() {
		// The showing flag makes repeat calls no-ops, so the listener fires once per showing.
		if (!showing) {
			return;
		}
		try {
			windowManager.removeView(floatWindow);
		} catch (Exception e) {
			Logger.error("SupportModule.", "MessageWindowManager", e.toString());
		}
		// Reset even when removeView fails, so that failure is only logged.
		showing = false;
		if (null != dismissListener) {
			floatWindow.release();
			dismissListener.onDismiss();
		}
	}
}
