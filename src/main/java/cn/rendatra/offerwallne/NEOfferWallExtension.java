/*
 * Entry point the AIR runtime loads. initialize and dispose only log under the extension name, and
 * each createContext call returns a new NEOfferWallContext, whatever contextType is passed.
 */
package cn.rendatra.offerwallne;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * ANE的入口类，AIR环境通过它创建上下文。
 */
public class NEOfferWallExtension implements FREExtension
{
	/**
	 * 扩展的标识符，也是上下文日志标签的前缀。
	 */
	public static final String EXTENSION_NAME = "cn.rendatra.offerwallne";
	
	@Override
	public FREContext createContext(String contextType)
	{
		return new NEOfferWallContext(EXTENSION_NAME);
	}
	
	@Override
	public void dispose()
	{
		Log.i(EXTENSION_NAME, "Dispose extension");
	}
	
	@Override
	public void initialize()
	{
		Log.i(EXTENSION_NAME, "Initialize extension");
	}
}
