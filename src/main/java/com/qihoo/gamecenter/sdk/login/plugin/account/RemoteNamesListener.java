package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * Receives the account names the server keeps for this device (most recent last), or null.
 */
public interface RemoteNamesListener {
	void onNames(String[] names);
}
