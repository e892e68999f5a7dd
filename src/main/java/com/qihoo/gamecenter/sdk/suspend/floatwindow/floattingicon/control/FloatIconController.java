package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the floating icon must be laid out anew: the screen turned or its
 * configuration changed, so the menu shown was placed for another screen.
 */
public class FloatIconController {
	public interface FloatIconListener {
		void onTriggered();
	}

	private final Context context;
	private FloatIconListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null) {
				listener.onTriggered();
			}
		}
	};

	public FloatIconController(Context context) {
		this.context = context;
	}

	public void setListener(FloatIconListener listener) {
		this.listener = listener;
	}

	public void start() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
	}

	public void stop() {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// never started
		}
	}
}
