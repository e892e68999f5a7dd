package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the device's own number to the signed-in account without a typed code: the account
 * server learns the number the way the phone network reports an SMS from this SIM. The reply
 * {errno, errmsg} (0 bound, 1108 the number is another account's, 1040 the account has a phone;
 * 9997 when there is no ready SIM or no answer) reaches the listener on the main thread as
 * {"result": reply}.
 */
public class BindPhoneThread extends Thread {
	private static final String NO_SIM = "{\"errno\":9997,\"errmsg\":\"timeout\"}";
	private final PhoneBinder binder;

	public BindPhoneThread(PhoneBinder binder) {
		this.binder = binder;
	}

	@Override
	public void run() {
		Context context = binder.context;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String reply = NO_SIM;
		if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
			IntentHelper.parse(binder.intent);
			String url = HttpAgent.buildUrl(context, "UserIntf.oneKeyBindMobile", "mobile",
					UiUtils.getDevicePhoneNumber(context), "device", AccountStore.getDeviceKey(context), "token",
					UserInfo.getToken());
			String answer = HttpAgent.request(context, url);
			reply = answer == null || answer.length() == 0 ? NO_SIM : answer;
		}
		final Map<String, String> result = new HashMap<String, String>();
		result.put("result", reply);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				binder.listener.onResult(result);
			}
		});
	}
}
