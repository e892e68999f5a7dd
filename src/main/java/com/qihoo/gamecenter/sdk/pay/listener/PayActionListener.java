package com.qihoo.gamecenter.sdk.pay.listener;

import android.view.View;

/**
 * What the pay widgets report to the screen that holds them: an action code (0xFF01 compensation
 * page, 0xFF05 close, 0xFF06 other pay method, 0xFF0B submit, 0xFF0C order submitted, 0xFF0D paid,
 * ...), the view it came from and its arguments. The other names are the same report under the
 * names its callers use.
 */
public interface PayActionListener {
	void onAction(int action, View v, Object... args);

	default void onEvent(int action, View v, Object... args) {
		onAction(action, v, args);
	}

	default void onClose(int action, View v, boolean flag) {
		onAction(action, v, flag);
	}

	default void onActionData(int action, View v, Object data) {
		onAction(action, v, data);
	}

	default void onSelectionChanged(int action, View v, int position) {
		onAction(action, v, position);
	}

	default void onCardAction(int action, View v, Object card) {
		onAction(action, v, card);
	}
}
