/*
 * Points SocialSDK at the calling context, then has the singleton destroy the Matrix SDK for its
 * activity; returns null.
 */
package com.lannedor.ane.qihoo.social.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DestroySDK implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SocialSDK.context = context;
		SocialSDK.getInstance().destroy();
		return null;
	}
}
