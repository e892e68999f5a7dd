/*
 * Points SocialSDK at the calling context and asks it to log out; the result arrives later as a
 * doLogout status event.
 */
package com.lannedor.ane.qihoo.social.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Logout implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SocialSDK.context = context;
		SocialSDK.getInstance().doSdkLogout();
		return null;
	}
}
