package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.login.plugin.callback.MapResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One-key login by this device's phone number: the account server learns the number the way
 * the phone network reports an SMS from this SIM, and answers {errno, tmptoken, mobile, errmsg}:
 * 0 a new account was made for the number, 1037 the number had one already; the temporary token
 * signs it in. Without a ready SIM the answer is errno 9997 at once.
 */
public class OneKeyLoginRequest {
	private static final String NO_SIM = "{\"errno\":9997,\"errmsg\":\"no sim\"}";

	public void request(final Activity activity, Intent intent, final ResponseCallback callback) {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onResponse(NO_SIM, activity);
				}
			});
			return;
		}
		IntentHelper.parse(intent);
		String url = HttpAgent.buildUrl(activity, "CommonAccount.oneKeyLogin",
				"mobile", UiUtils.getDevicePhoneNumber(activity), "device", AccountStore.getDeviceKey(activity));
		HttpAgent.requestAsync(activity, url, callback);
	}

	/** The same request; the reply reaches callback under the key "result". */
	public void request(Activity activity, Intent intent, final MapResultCallback callback) {
		request(activity, intent, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("result", reply);
				callback.onResult(result);
			}
		});
	}
}
