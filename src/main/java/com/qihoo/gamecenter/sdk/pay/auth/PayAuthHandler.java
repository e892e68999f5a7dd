package com.qihoo.gamecenter.sdk.pay.auth;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.handler.ManualLoginPlugin;

/**
 * 登录、切换账号 (257, 258): the login module. 258 skips the automatic login and shows the dialog.
 */
public class PayAuthHandler implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		ManualLoginPlugin.run(host, intent, false);
	}
}
