/*
 * Reports whether the package named by the first argument is installed, returning a Boolean
 * object.
 */
package com.lannedor.ane.androidFun;

import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Answers whether the package named by the argument is installed.
 */
public class CheckApkExistFun implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		boolean exist;
		try {
			// An absent package throws NameNotFoundException, which means false; any other
			// failure, such as a missing argument, is logged and returns null.
			context.getActivity().getPackageManager().getPackageInfo(args[0].getAsString(), 0);
			exist = true;
		} catch (PackageManager.NameNotFoundException e) {
			exist = false;
		} catch (Exception e) {
			Log.d("androidCheckApkExist", String.valueOf(e));
			return null;
		}
		return FREObject.newObject(exist);
	}
}
