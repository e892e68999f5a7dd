package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's FREContext (FlashRuntimeExtensions.jar, which no registry
 * serves). The runtime hands each context its activity and receives its status events; here
 * whoever plays the runtime does that through {@link #setHost}.
 */
public abstract class FREContext {
	/** What the ActionScript side hears: one StatusEvent per dispatch. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	/** Called by the runtime (the host) when it creates the context. */
	public void setHost(Activity activity, StatusEventListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	/** As in AIR, the event reaches the ActionScript side later, on the runtime's thread. */
	public void dispatchStatusEventAsync(final String code, final String level) {
		final StatusEventListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onStatusEvent(code, level);
			}
		});
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
