/*
 * Gives the AIR runtime its table of native functions for the social SDK: each key is the name
 * ActionScript calls, mapped to a function object.
 */
package com.lannedor.ane.qihoo.social;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.lannedor.ane.qihoo.social.fun.DestroySDK;
import com.lannedor.ane.qihoo.social.fun.InitSDK;
import com.lannedor.ane.qihoo.social.fun.Login;
import com.lannedor.ane.qihoo.social.fun.LoginSwitch;
import com.lannedor.ane.qihoo.social.fun.Logout;

import java.util.HashMap;
import java.util.Map;

/**
 * Context handed to the ActionScript side. Each function is called under its class name.
 */
public class QihooSicialContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a fresh map and fresh function objects, and ActionScript reaches a
		// function only through its exact key.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("InitSDK", new InitSDK());
		map.put("Login", new Login());
		map.put("LoginSwitch", new LoginSwitch());
		map.put("Logout", new Logout());
		map.put("DestroySDK", new DestroySDK());
		return map;
	}

	@Override
	public void dispose() {
	}
}
