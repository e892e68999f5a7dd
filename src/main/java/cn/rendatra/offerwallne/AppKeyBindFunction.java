/*
 * Takes the app key string passed from ActionScript, hands it to the offer wall SDK as its
 * platform id, and returns null.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;

/**
 * 绑定应用Key
 * 
 */
public class AppKeyBindFunction implements FREFunction
{
	public static final String FUNC_BIND_APP_KEY = "func_bind_app_key";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_BIND_APP_KEY;
		Log.i(tag, "Invoked " + FUNC_BIND_APP_KEY);
		
		try {
			// A missing argument, or one that can't be read as a string, throws here; the catch
			// logs it and no key reaches the SDK.
			FREObject app_key_object = args[0];
			String app_key = app_key_object.getAsString();
			
			LostipOfferWall.setPlatformId(app_key);
		} catch (Exception e)
		{
			Log.d(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

}
