package com.lannedor.ane.androidFun;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lannedor.ane.androideAction.MediaActivity;

/**
 * Plays the video at the argument's path full screen: a file, a URL, or "app:/x" for the AIR
 * application file x.
 */
public class MediaPlayerFun implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Activity activity = context.getActivity();
			Intent intent = new Intent(activity, MediaActivity.class);
			intent.putExtra("mediaPath", args[0].getAsString());
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.d("androidMediaPlayerFun", String.valueOf(e));
		}
		return null;
	}
}
