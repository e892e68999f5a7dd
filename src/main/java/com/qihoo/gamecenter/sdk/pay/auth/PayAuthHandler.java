package com.qihoo.gamecenter.sdk.pay.auth;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 登录、切换账号 (257, 258)
 */
public class PayAuthHandler implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("PayModule.", "PayAuthHandler: screen not joined yet");
	}
}
