package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

/**
 * Told the outcome of a phone binding: the map holds the server's reply JSON under "result"
 * ("bind_type" "0" when the device's own number was bound). The bind screens call onResult.
 */
public interface DialogListener {
	default void onResult(Map result) {
		onBindPhoneResult(result);
	}

	default void onBindPhoneResult(Map result) {
	}
}
