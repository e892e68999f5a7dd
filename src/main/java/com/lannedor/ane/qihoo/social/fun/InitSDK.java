/*
 * Reads seven arguments from ActionScript, six booleans then a background-picture path, and passes
 * them to SocialSDK.init, which starts the Matrix SDK and stores the login UI options.
 */
package com.lannedor.ane.qihoo.social.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InitSDK implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
			Log.d("SocailSDK", "InitSDK");
			boolean isShowClose;
			boolean isSupportOffline;
			boolean isShowSwitchButton;
			boolean isHideWellcome;
			boolean isAutoLoginHideUI;
			boolean isShowDlgOnFailedAutoLogin;
			String uiBackgroundPicPath;
			// A short array or a wrong type aborts the call: a doPay/error status event is sent,
			// and neither SocialSDK.context nor its stored options change.
			try {
				isShowClose = args[0].getAsBool();
				isSupportOffline = args[1].getAsBool();
				isShowSwitchButton = args[2].getAsBool();
				isHideWellcome = args[3].getAsBool();
				isAutoLoginHideUI = args[4].getAsBool();
				isShowDlgOnFailedAutoLogin = args[5].getAsBool();
				uiBackgroundPicPath = args[6].getAsString();
			} catch (Exception e) {

				Log.d("doPay", "error");
				context.dispatchStatusEventAsync("doPay", "error");
				return null;
			}
			SocialSDK.context = context;
			SocialSDK.getInstance().init(isShowClose,isSupportOffline,isShowSwitchButton,isHideWellcome,isAutoLoginHideUI,isShowDlgOnFailedAutoLogin,uiBackgroundPicPath);
			return null;
		}
}
