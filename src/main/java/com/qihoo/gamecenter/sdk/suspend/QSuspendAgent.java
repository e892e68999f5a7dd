package com.qihoo.gamecenter.sdk.suspend;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;

/**
 * Starts the floating game menu's service chain in this app. Called at SDK init, after each
 * sign-in, after a logout and at boot; the app's login state (the signed-in user, or none) travels
 * to the service.
 */
public final class QSuspendAgent {
	private QSuspendAgent() {
	}

	public static void init(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
		if (UserInfo.isLogin()) {
			intent.putExtra("fQid", UserInfo.getUserId());
			intent.putExtra("fQt", UserInfo.getToken());
		}
		intent.putExtra("loginPkgname", context.getPackageName());
		context.startService(intent);
	}
}
