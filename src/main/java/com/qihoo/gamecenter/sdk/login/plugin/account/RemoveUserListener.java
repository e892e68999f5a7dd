package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * Told when a name was taken off this device's list; remoteOk says whether the server's copy went
 * too.
 */
public interface RemoveUserListener {
	void onRemoved(boolean remoteOk, String name);
}
