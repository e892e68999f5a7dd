package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 注册 (259)
 */
public class LoginPluginHost implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("LoginModule.", "LoginPluginHost: screen not joined yet");
	}
}
