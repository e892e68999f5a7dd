/*
 * Registers a listener with the offer wall SDK for the app activation outcome. Each later success
 * or failure reaches ActionScript as a DATA_PUSH status event, while the call itself returns null
 * at once.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;
import com.lostip.sdk.offerwalllibrary.LostipOfferWallListener;
import com.lostip.sdk.offerwalllibrary.entity.Point;

/**
 * 获取应用激活成功与否
 * 
 */
public class AppActivatedCallbackFunction implements FREFunction
{
	public static final String FUNC_APP_ACTIVATED_CALLBACK = "func_app_activated_callback";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		// This is final so the anonymous listener can keep the context and dispatch through it
		// after this call has returned.
		final NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_APP_ACTIVATED_CALLBACK;
		Log.i(tag, "Invoked " + FUNC_APP_ACTIVATED_CALLBACK);
		
		try {
			LostipOfferWall.setOnActivatedListener(new LostipOfferWallListener<Point>() {
				@Override
				public void onSucceed(Point result) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "应用激活成功");
				}
	
				@Override
				public void onError(int errCode, String errMsg) {
					// The error code is not passed on; only errMsg follows the colon in the pushed
					// text.
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "应用激活失败:" + errMsg);
				}
			});
		} catch (Exception e)
		{
			Log.d(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

}
