package com.qihoo.gamecenter.sdk.support.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 客服 (2057)
 */
public class SupportPageModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("SupportModule.", "SupportPageModule: screen not joined yet");
	}
}
