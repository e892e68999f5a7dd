package com.qihoo.gamecenter.sdk.common;

/**
 * 功能执行结果回调，data为JSON格式的结果
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
