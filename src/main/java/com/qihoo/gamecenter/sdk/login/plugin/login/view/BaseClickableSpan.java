package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * A link inside a screen's text. The value is the link's colour or the id of the view it redraws.
 */
abstract class BaseClickableSpan extends ClickableSpan {
	protected final int value;

	BaseClickableSpan(int value) {
		this.value = value;
	}
}
