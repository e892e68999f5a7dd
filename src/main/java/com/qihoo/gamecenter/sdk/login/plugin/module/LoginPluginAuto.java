package com.qihoo.gamecenter.sdk.login.plugin.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.AccountBindPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.BindInLoginPlugin;

/**
 * 绑定手机 (261, 2054, 2055): the account's phone binding (2055 unbinds a bound phone first);
 * started after a sign-in ("is_from_login"), the bind-phone prompt.
 */
public class LoginPluginAuto implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		if (intent.getBooleanExtra("is_from_login", false)) {
			BindInLoginPlugin.run(host, intent);
		} else {
			AccountBindPlugin.run(host, intent);
		}
	}
}
