package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;

/**
 * The account server's profile of an account: its photo at a size ("q" the small one) and the
 * secure phone bound to it, as {errno, data: {secmobile: {number}, avatar}}.
 */
public final class ProfilePhotoHelper {
	private ProfilePhotoHelper() {
	}

	public static String getPhotoUrl(Context context, String account, String size) {
		return HttpAgent.buildUrl(context, "UserIntf.getProfile", "account", account, "size", size);
	}

	public static String buildUrl(Context context, String account, String size) {
		return getPhotoUrl(context, account, size);
	}
}
