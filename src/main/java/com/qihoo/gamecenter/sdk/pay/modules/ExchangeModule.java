package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 账户管理 (1028)
 */
public class ExchangeModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("PayModule.", "ExchangeModule: screen not joined yet");
	}
}
