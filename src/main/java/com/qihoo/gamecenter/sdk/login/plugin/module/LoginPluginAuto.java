package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 绑定手机 (261, 2054, 2055)
 */
public class LoginPluginAuto implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("LoginModule.", "LoginPluginAuto: screen not joined yet");
	}
}
