package com.lannedor.ane.androidFun;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shares a text through the apps that take one. Arguments: the text, then the chooser's title.
 */
public class ShareTextFun implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String text = args[0].getAsString();
			String title = args[1].getAsString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			context.getActivity().startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			Log.d("androidShareText", String.valueOf(e));
		}
		return null;
	}
}
