package com.qihoo.gamecenter.sdk.support.module;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 防沉迷查询 (2052)
 */
public class WebPayHandler implements ModuleLauncher.DispatchHandler {
	public WebPayHandler(Context context) {
	}

	@Override
	public void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Logger.warn("SupportModule.", "WebPayHandler: not joined yet");
	}
}
