package com.qihoo.gamecenter.sdk.suspend.stat.tracker;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the floating menu's events to the stat SDK of the game they belong to: the game's local
 * service takes the broadcast and records the event.
 */
public final class EventCollector {
	private static Context context;

	private EventCollector() {
	}

	public static void init(Context context) {
		EventCollector.context = context.getApplicationContext();
	}

	public static void collect(String pkgName, String event) {
		if (context != null) {
			context.sendBroadcast(new Intent("360floatsdk.stat.action")
					.putExtra("360floatsdk.stat.action.param.pkgname", pkgName)
					.putExtra("360floatsdk.stat.action.param.event", event));
		}
	}
}
