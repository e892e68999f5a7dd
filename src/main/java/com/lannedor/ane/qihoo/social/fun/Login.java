/*
 * Launches the Matrix login UI through SocialSDK, in landscape when the first boolean argument is
 * true; if that argument can't be read, a doPay/error status event is sent instead.
 */
package com.lannedor.ane.qihoo.social.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Login implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("SocailSDK", "Login");
		SocialSDK.context = context;
			boolean isLandscape = false;
			try {
				isLandscape = args[0].getAsBool();
			} catch (Exception e) {

				Log.d("doPay", "error");
				context.dispatchStatusEventAsync("doPay", "error");
				return null;
			}

			SocialSDK.getInstance().doSdkLogin(isLandscape);
			return null;
		}
}
