/*
 * Posts the new credit through PayServerTask. args[0] and args[1] replace the user id and access
 * token the base form already holds, and args[2] is sent as credit exactly as given. The Result
 * carries only the error code, which is -1 when the reply lacks one.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;

import org.json.JSONObject;

import java.util.Map;

/** Sets the user's security credit (args: user id, access token, credit in 1/100 yuan). */
public class SetCreditTask extends PayServerTask {
	public static class Result {
		public int errorCode;
	}

	public SetCreditTask(Context context, AsyncCallback.Callback callback) {
		super(context, null, callback);
	}

	@Override
	protected String path() {
		return "/pay/credit/set";
	}

	@Override
	protected void fill(Map<String, String> form, String... args) {
		form.put("user_id", args[0]);
		form.put("access_token", args[1]);
		form.put("credit", args[2]);
	}

	@Override
	protected Object parse(JSONObject reply) {
		Result result = new Result();
		result.errorCode = reply.optInt("error_code", -1);
		return result;
	}
}
