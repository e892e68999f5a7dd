package com.lannedor.ane.androidFun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Opens the app's page in the market so that the player can rate it.
 */
public class EvaluateFun implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = context.getActivity();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception e) {
			// No market app is installed.
			Log.d("androidEvaluate", String.valueOf(e));
		}
		return null;
	}
}
