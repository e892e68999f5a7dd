/*
 * Shows the first argument's text as a short toast on the AIR activity; any failure, such as a
 * missing argument, is only logged, and the call returns null.
 */
package com.lannedor.ane.androidFun;

import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shows the argument's text in a short toast.
 */
public class ToastFun implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Toast.makeText(context.getActivity(), args[0].getAsString(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d("androidToast", String.valueOf(e));
		}
		return null;
	}
}
