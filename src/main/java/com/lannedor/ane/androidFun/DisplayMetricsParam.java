package com.lannedor.ane.androidFun;

import android.util.DisplayMetrics;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns one field of the screen's DisplayMetrics, named by the argument: widthPixels,
 * heightPixels and densityDpi as int, density, scaledDensity, xdpi and ydpi as Number. An
 * unknown name returns null.
 */
public class DisplayMetricsParam implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			DisplayMetrics dm = context.getActivity().getResources().getDisplayMetrics();
			String name = args[0].getAsString();
			if ("widthPixels".equals(name)) {
				return FREObject.newObject(dm.widthPixels);
			} else if ("heightPixels".equals(name)) {
				return FREObject.newObject(dm.heightPixels);
			} else if ("densityDpi".equals(name)) {
				return FREObject.newObject(dm.densityDpi);
			} else if ("density".equals(name)) {
				return FREObject.newObject(dm.density);
			} else if ("scaledDensity".equals(name)) {
				return FREObject.newObject(dm.scaledDensity);
			} else if ("xdpi".equals(name)) {
				return FREObject.newObject(dm.xdpi);
			} else if ("ydpi".equals(name)) {
				return FREObject.newObject(dm.ydpi);
			}
		} catch (Exception e) {
			Log.d("androidDisplayMetricsParam", String.valueOf(e));
		}
		return null;
	}
}
