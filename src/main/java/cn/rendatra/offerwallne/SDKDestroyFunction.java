/*
 * Releases the offer wall SDK against the AIR app's activity. It returns null, dispatches no
 * event, and only logs any exception.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;

/**
 * 释放SDK
 * 
 */
public class SDKDestroyFunction implements FREFunction
{
	public static final String FUNC_SDK_DESTROY = "func_sdk_destroy";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_SDK_DESTROY;
		Log.i(tag, "Invoked " + FUNC_SDK_DESTROY);
		
		try {
			// This passes the same activity that SDKInitFunction gives to init.
			LostipOfferWall.destroy(ctx.getActivity());
		} catch (Exception e)
		{
			Log.d(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

}
