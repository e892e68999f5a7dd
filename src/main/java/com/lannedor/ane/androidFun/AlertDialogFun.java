package com.lannedor.ane.androidFun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shows an alert. Arguments: title, message, the positive and the negative button's label. The
 * button pressed comes back as the status event "androidAlertDialog" with level "positive" or
 * "negative".
 */
public class AlertDialogFun implements FREFunction {
	public static final String EVENT = "androidAlertDialog";

	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			String title = args[0].getAsString();
			String message = args[1].getAsString();
			String positive = args[2].getAsString();
			String negative = args[3].getAsString();
			new AlertDialog.Builder(context.getActivity()).setTitle(title).setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.dispatchStatusEventAsync(EVENT, "positive");
						}
					}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.dispatchStatusEventAsync(EVENT, "negative");
						}
					}).show();
		} catch (Exception e) {
			Log.d(EVENT, String.valueOf(e));
		}
		return null;
	}
}
