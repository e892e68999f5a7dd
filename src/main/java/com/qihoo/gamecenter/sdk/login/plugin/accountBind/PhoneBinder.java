package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;

/**
 * What a one-tap binding of the device's own number needs: where it runs, the screen's intent and
 * who hears the outcome.
 */
public class PhoneBinder {
	public Context context;
	public Intent intent;
	public DialogListener listener;
}
