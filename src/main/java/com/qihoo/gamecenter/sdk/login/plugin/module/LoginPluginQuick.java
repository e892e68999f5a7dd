package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 网页 (263)
 */
public class LoginPluginQuick implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("LoginModule.", "LoginPluginQuick: screen not joined yet");
	}
}
