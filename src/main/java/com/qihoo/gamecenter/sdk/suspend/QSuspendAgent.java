package com.qihoo.gamecenter.sdk.suspend;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the floating game menu's service chain in this app.
 */
public final class QSuspendAgent {
	private QSuspendAgent() {
	}

	public static void init(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
		context.startService(intent);
	}
}
