package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;
import com.lostip.sdk.offerwalllibrary.LostipOfferWallListener;
import com.lostip.sdk.offerwalllibrary.entity.Point;

/**
 * 获取积分总量
 * 
 */
public class SDKQueryPointFunction implements FREFunction
{
	public static final String FUNC_QUERY_POINT = "func_query_point";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		final NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_QUERY_POINT;
		Log.i(tag, "Invoked " + FUNC_QUERY_POINT);
		
		try {
			// Asynchronous. This call returns null at once, and the outcome arrives later as a
			// DATA_PUSH event with the point total appended on success, errMsg on failure.
			LostipOfferWall.getPoint(new LostipOfferWallListener<Point>() {
				@Override
				public void onSucceed(Point result) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分获取成功:" + result.point);
				}

				@Override
				public void onError(int errCode, String errMsg) {
					ctx.dispatchStatusEventAsync(ctx.DATA_PUSH, "积分获取失败:" + errMsg);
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
