package com.qihoo.gamecenter.sdk.demosp.utils;

public interface QihooUserInfoListener {
	/** info is null when the request failed. */
	void onGotUserInfo(QihooUserInfo info);
}
