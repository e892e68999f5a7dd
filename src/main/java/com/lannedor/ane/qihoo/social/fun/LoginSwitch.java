/*
 * Opens the Matrix account-switch UI through SocialSDK, in landscape when the first argument is
 * true; an unreadable argument sends a doPay/error status event instead and nothing opens.
 */
package com.lannedor.ane.qihoo.social.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LoginSwitch implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("SocailSDK", "LoginSwitch");
		SocialSDK.context = context;
			boolean isLandscape = false;
			try {
				isLandscape = args[0].getAsBool();
			} catch (Exception e) {

				Log.d("doPay", "error");
				context.dispatchStatusEventAsync("doPay", "error");
				return null;
			}

			SocialSDK.getInstance().doSdkSwitchAccount(isLandscape);
			return null;
		}
	}
