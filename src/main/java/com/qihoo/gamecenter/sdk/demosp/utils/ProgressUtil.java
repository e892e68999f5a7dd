/*
 * Shows a progress dialog, indeterminate and cancelable, titled and worded from string resources;
 * cancelling calls onCancel, and the returned dialog is for the caller to dismiss.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	public static ProgressDialog show(Context context, int titleId, int messageId,
			DialogInterface.OnCancelListener onCancel) {
		return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId), true, true,
				onCancel);
	}
}
