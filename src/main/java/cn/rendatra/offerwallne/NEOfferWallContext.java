/*
 * Defines the context that AIR creates for this native extension. It builds a log tag from the
 * extension name and gives AIR a table from call names to function objects, so each ActionScript
 * call reaches one function class. Those functions read the tag through getIdentifier to prefix
 * their own logs, and they dispatch results back through this context.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NEOfferWallContext extends FREContext
{
	/**
	 * 将ANE上下文的具体实现类的类名作为标识符。
	 */
	private static final String CTX_NAME = NEOfferWallContext.class.getSimpleName();
	
	/**
	 * 最终将对外显示的、ANE上下文的标识符。
	 */
	private String tag;
	
	/**
	 * This is the event code for each status event the functions dispatch; listeners tell outcomes
	 * apart by the message text sent as the event level.
	 */
	public static final String DATA_PUSH = "data_push";
	
	public NEOfferWallContext(String extensionName)
	{
		tag = extensionName + "." + CTX_NAME;
		
		Log.i(tag, "Creating context");
	}
	
	/**
	 * AIR环境将自动调用此方法完成必要的资源释放工作。
	 */
	@Override
	public void dispose()
	{
		Log.i(tag, "Dispose context");
	}
	
	/**
	 * 此方法返回所有供AIR环境调用的函数映射实现，
	 * ANE必须向AIR提供这些接口映射。
	 */
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Log.i(tag, "Creating function Map");
		
		// Each call builds a new map with new function instances, and its keys must match the
		// names ActionScript uses to call the extension.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put(AppKeyBindFunction.FUNC_BIND_APP_KEY, new AppKeyBindFunction());
		functionMap.put(SDKInitFunction.FUNC_SDK_INIT, new SDKInitFunction());
		functionMap.put(AssociatedUserFunction.FUNC_ASSOCIATE_USER_ID, new AssociatedUserFunction());
		functionMap.put(AppActivatedCallbackFunction.FUNC_APP_ACTIVATED_CALLBACK, new AppActivatedCallbackFunction());
		functionMap.put(OpenOfferWallFunction.FUNC_OPEN_OFFERWALL, new OpenOfferWallFunction());
		functionMap.put(SDKQueryPointFunction.FUNC_QUERY_POINT, new SDKQueryPointFunction());
		functionMap.put(SDKUsePointFunction.FUNC_USE_POINT, new SDKUsePointFunction());
		functionMap.put(SDKDestroyFunction.FUNC_SDK_DESTROY, new SDKDestroyFunction());
		
		return functionMap;
	}
	
	public String getIdentifier()
	{
		return tag;
	}

}
