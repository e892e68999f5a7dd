package com.qihoo.gamecenter.sdk.support.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 论坛 (2049)
 */
public class PaymentQuery implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("SupportModule.", "PaymentQuery: screen not joined yet");
	}
}
