/*
 * Takes the user id string passed from ActionScript, hands it to the offer wall SDK as its user
 * id, and returns null.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lostip.sdk.offerwalllibrary.LostipOfferWall;

/**
 * 关联用户ID
 * 
 */
public class AssociatedUserFunction implements FREFunction
{
	public static final String FUNC_ASSOCIATE_USER_ID = "func_associate_user_id";
	
	private String tag;
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args)
	{
		NEOfferWallContext ctx = (NEOfferWallContext)freContext;
		
		tag = ctx.getIdentifier() + "." + FUNC_ASSOCIATE_USER_ID;
		Log.i(tag, "Invoked " + FUNC_ASSOCIATE_USER_ID);
		
		try {
			// A missing argument, or one that can't be read as a string, throws here; the catch
			// logs it and the SDK's user id is left unchanged.
			FREObject user_id_object = args[0];
			String user_id = user_id_object.getAsString();
			
			LostipOfferWall.setUserId(user_id);
		} catch (Exception e)
		{
			Log.d(tag, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

}
