package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The SMS step's message line: a text view that wraps the masked number's sentence.
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		setSingleLine(false);
	}
}
