package com.qihoo.gamecenter.sdk.support.exit;

import android.content.Context;

/**
 * Whether the game's session is running: from the prefetch at its start until the player quits
 * through the quit window. The system-message poll runs only while it is.
 */
public final class ExitTracker {
	private static final ExitTracker INSTANCE = new ExitTracker();
	private volatile boolean running;

	private ExitTracker() {
	}

	public static ExitTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}
}
