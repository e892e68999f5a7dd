package com.qihoo.gamecenter.sdk.login.plugin.callback;

import java.util.Map;

/**
 * Receives a result as a map; key "result" holds the reply's JSON text.
 */
public interface MapResultCallback {
	default void onResult(Map result) {
		onComplete(result);
	}

	default void onComplete(Map result) {
	}
}
