/*
 * Starts the login with register true: automatic login is turned off, the registration screen
 * replaces the first login screen, and back on it cancels the login.
 */
package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.handler.ManualLoginPlugin;

/**
 * 注册 (259): the login module, starting at its registration screen.
 */
public class LoginPluginHost implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		ManualLoginPlugin.run(host, intent, true);
	}
}
