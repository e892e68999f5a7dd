package com.qihoo.gamecenter.sdk.support.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 系统消息 (2059)
 */
public class SupportPanelModule implements ModuleLauncher.ActivityModule {
	@Override
	public void run(ControlHost host, Intent intent) {
		Logger.warn("SupportModule.", "SupportPanelModule: screen not joined yet");
	}
}
