package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * 分发器：把功能码交给对应模块
 */
public interface Dispatcher {
	/** A function without a screen. */
	void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

	/** A screen, inside the host activity. */
	void startOutSDK(ControlHost controlHost, int functionCode, Intent intent);
}
