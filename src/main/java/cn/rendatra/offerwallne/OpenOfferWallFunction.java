/*
 * Opens the offer wall on the AIR app's activity when ActionScript asks. A DATA_PUSH status event
 * then reports whether opening worked, with the SDK's error message added on failure. The call
 * returns null before either outcome is known.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;
import com.lostip.sdk.offerwalllibrary.LostipOfferWallListener;

/**
 * 打开积分墙
 * 
 */
public class OpenOfferWallFunction implements FREFunction
{
	public static final String FUNC_OPEN_OFFERWALL = "func_open_offerwall";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		// This is final so the listener can keep it and dispatch after this call has returned.
		final NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_OPEN_OFFERWALL;
		Log.i(tag, "Invoked " + FUNC_OPEN_OFFERWALL);
		
		try {
			LostipOfferWall.open(ctx.getActivity(), new LostipOfferWallListener<Void>() {
				@Override
				public void onSucceed(Void result) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分墙打开成功");
				}

				@Override
				public void onError(int errCode, String errMsg) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分墙打开失败:" + errMsg);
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
