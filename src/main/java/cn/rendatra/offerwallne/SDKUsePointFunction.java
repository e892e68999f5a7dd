/*
 * Spends offer wall points by passing an integer amount and a remark string from ActionScript to
 * the SDK, and returns null at once. The outcome comes later as a DATA_PUSH status event: a fixed
 * success text, or the failure text followed by the SDK's error message.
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
 * 使用积分
 * 
 */
public class SDKUsePointFunction implements FREFunction
{
	public static final String FUNC_USE_POINT = "func_use_point";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		final NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_USE_POINT;
		Log.i(tag, "Invoked " + FUNC_USE_POINT);
		
		try {
			// Two arguments are needed, amount first; if one is missing or of the wrong type, it
			// throws and is logged, and no usePoint request is made.
			int amount = args[0].getAsInt();
			String remark = args[1].getAsString();
			
			LostipOfferWall.usePoint(amount, remark, new LostipOfferWallListener<Point>() {
				@Override
				public void onSucceed(Point result) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分使用成功");
				}

				@Override
				public void onError(int errCode, String errMsg) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分使用失败:" + errMsg);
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
