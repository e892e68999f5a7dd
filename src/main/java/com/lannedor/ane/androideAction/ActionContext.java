/*
 * Registers the native functions an AIR app can call through this extension context: getFunctions
 * maps each ActionScript-side name to a new FREFunction instance, and the runtime dispatches each
 * call by that name.
 */
package com.lannedor.ane.androideAction;

import com.lannedor.ane.androidFun.AlertDialogFun;
import com.lannedor.ane.androidFun.CheckApkExistFun;
import com.lannedor.ane.androidFun.DisplayMetricsParam;
import com.lannedor.ane.androidFun.EvaluateFun;
import com.lannedor.ane.androidFun.MediaPlayerFun;
import com.lannedor.ane.androidFun.ShareTextFun;
import com.lannedor.ane.androidFun.ToastFun;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ActionContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map and fresh function objects are built on each call; the keys must match the
		// names ActionScript passes exactly, case included.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("androidEvaluate", new EvaluateFun());
		map.put("androidShareText", new ShareTextFun());
		map.put("androidCheckApkExist", new CheckApkExistFun());
		map.put("androidToast", new ToastFun());
		map.put("androidAlertDialog", new AlertDialogFun());
		map.put("androidDisplayMetricsParam", new DisplayMetricsParam());
		map.put("androidMediaPlayerFun", new MediaPlayerFun());
		return map;
	}

	@Override
	public void dispose() {
	}
}
