/*
 * Initialises the offer wall SDK with the AIR app's activity. No event reports the outcome and any
 * exception is only logged, so the null result does not tell the caller whether init worked.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;

/**
 * 初始化LostipOfferWall SDK
 * 
 */
public class SDKInitFunction implements FREFunction
{
	public static final String FUNC_SDK_INIT = "func_sdk_init";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_SDK_INIT;
		Log.i(tag, "Invoked " + FUNC_SDK_INIT);
		
		try {
			LostipOfferWall.init(ctx.getActivity());
		} catch (Exception e)
		{
			Log.d(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

}
