/*
 * Checks the stored SMS code with the server off the UI thread and routes the reply.
 * doInBackground sends the dialog's phoneNumber, smsCode and the user token through HttpAgent;
 * onPostExecute parses the string reply on the UI thread. Only errno 0 records the bound number,
 * shows loading and schedules SmsVerifiedRunnable after one second. An empty reply, bad JSON or
 * any other errno reports step 4 with both numbers and hides the progress overlay.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.api.AccountApi;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifySmsCodeTask extends AsyncTask {
	VerifySmsCodeTask(VerifyPhoneNumberDialog verifyPhoneNumberDialog) {
		this.dialog = verifyPhoneNumberDialog;
	}

	final VerifyPhoneNumberDialog dialog;
	protected final Object doInBackground(Object[] params) {
		// Reads the dialog's fields when the task runs, so smsCode must be set before execute is
		// called.
		return HttpAgent.request(dialog.activity, AccountApi.buildVerifySmsCodeRequest(dialog.activity, dialog.phoneNumber, dialog.smsCode, UserInfo.getToken()));
	}
	protected final void onPostExecute(Object result) {
		String reply = (String) result;
		Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "verifySMSCode is" + reply);
		if (!TextUtils.isEmpty(reply))
			try {
				JSONObject jsonObject = new JSONObject(reply);
				// getInt throws JSONException when errno is missing or not numeric, which leads to
				// the same step-4 path as a nonzero code.
				int err = jsonObject.getInt("errno");
				Logger.debug("LoginModule.", "VerifyPhoneNumberDialog", "err  is " + err);
				if (0 == err) {
					UserInfo.setBoundPhoneNumber(this.dialog.phoneNumber);
					this.dialog.verifyProgress.showLoading(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
					// The raw reply is passed on, so listeners receive the full server JSON under
					// result.
					this.dialog.verifyProgress.postDelayed(new SmsVerifiedRunnable(dialog, reply), 1000L);
				} else {
					Map smsWrong = new HashMap();
					smsWrong.put("localPhoneNumber", this.dialog.localPhoneNumber);
					smsWrong.put("phoneNumber", this.dialog.phoneNumber);
					this.dialog.callback.onStep(4, smsWrong);
					this.dialog.verifyProgress.hide();
				}
			} catch (JSONException jsone) {
				ErrorLog.warn("VerifyPhoneNumberDialog", jsone.getLocalizedMessage());
				Map smsWrong = new HashMap();
				smsWrong.put("localPhoneNumber", this.dialog.localPhoneNumber);
				smsWrong.put("phoneNumber", this.dialog.phoneNumber);
				this.dialog.callback.onStep(4, smsWrong);
				this.dialog.verifyProgress.hide();
			}
		else {
			Map smsWrong = new HashMap();
			smsWrong.put("localPhoneNumber", this.dialog.localPhoneNumber);
			smsWrong.put("phoneNumber", this.dialog.phoneNumber);
			this.dialog.callback.onStep(4, smsWrong);
			this.dialog.verifyProgress.hide();
		}
	}
}
