/*
 * Sends the phone number, the typed SMS code and a newly generated password as a registration
 * request off the main thread, then handles the reply on the main thread. The dialog supplies
 * every input and receives the password. On success, the credentials go to the dialog's listener
 * as action 5. Any other outcome ends in an error tip on the dialog.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ReportHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class SubmitCodeTask extends AsyncTask
{
    private final RegWaitSmsCodeDialog dialog;
    /**
     * Set when the request starts. onPostExecute reports the elapsed time under "smscodereg".
     */
    private long startTime = 0L;
    /**
     * Kept so that onPostExecute can pass the built request to the response parser along with the
     * reply.
     */
    private String request = null;

    SubmitCodeTask(RegWaitSmsCodeDialog dialog)
    {
        this.dialog = dialog;
    }

    private String submitRequest()
    {
        this.startTime = System.currentTimeMillis();
        String response;
        try
        {
            String smsCode = this.dialog.codeInput.getText().toString();
            // Stored on the dialog before the request is built, so that onPostExecute forwards the
            // same password on success.
            this.dialog.password = UiUtils.generatePassword();
            Activity activity = this.dialog.activity;
            String phoneNumber = this.dialog.phoneNumber;
            String password = this.dialog.password;
            IntentHelper.parseIntent(this.dialog.intent);
            this.request = DataStore.buildRegisterRequest(activity, phoneNumber, password, smsCode);
            response = HttpAgent.post(this.dialog.activity, this.request);
        }
        catch (Exception e)
        {
            // Any failure while building or posting returns null, and onPostExecute then receives
            // null as the response.
            return null;
        }
        return response;
    }

    protected final Object doInBackground(Object[] params)
    {
        return submitRequest();
    }

    protected final void onPostExecute(Object result) {
        String sResult = (String) result;
        // Progress is hidden and the duration reported before parsing, whatever the outcome.
        this.dialog.manualLoginProgress.hide();
        ReportHelper.reportDuration(this.dialog.activity, System.currentTimeMillis() - this.startTime, "smscodereg");
        HttpResult httpResult = UiUtils.parseResponse("RegWaitSmsCodeDialog", this.dialog.activity, sResult, this.request);
        // handled becomes true once errno has been read, in either branch. It stays false when
        // there is no parsed JSON or reading errno throws, and then the generic network error is
        // shown.
        boolean handled = false;
        if (httpResult != null && httpResult.json != null) {
            try {
                JSONObject reply = httpResult.json;
                Logger.debug("LoginModule.", "RegWaitSmsCodeDialog", "modify pwd----HttpServerAgent=" + reply);
                int errno = reply.getInt("errno");
                // optString gives an empty string for a missing errmsg. For codes the dialog
                // doesn't map, that leads to the generic error.
                String sMessage = reply.optString("errmsg");
                if (errno == 0) {
                    Map map = new HashMap();
                    map.put("mobile_phone_number", this.dialog.phoneNumber);
                    map.put("mobile_password", this.dialog.password);
                    map.put("register_type", "4");
                    handled = true;
                    // Passes the phone number and the generated password, with register_type fixed
                    // at "4". A null listener here throws, and the catch below leaves the earlier
                    // handled value true.
                    this.dialog.listener.onAction(5, map);
                } else {
                    String msg;
                    // errno 5010 falls back to the generic network error
                    if (errno == 5010) {
                        msg = "";
                    } else {
                        msg = RegWaitSmsCodeDialog.getServerErrorMessage(errno, sMessage);
                    }
                    this.dialog.showError(TextUtils.isEmpty(msg) ? StringResources.getString(StringResources.StringKey.reg_network_error) : msg);
                }
                handled = true;
            } catch (Exception e) {
                Logger.debug("LoginModule.", "RegWaitSmsCodeDialog", "submit code result error: " + e);
            }
        }
        if (!handled) {
            this.dialog.showError(StringResources.getString(StringResources.StringKey.reg_network_error));
        }
        if (httpResult != null) {
            // The payload is stored whenever parsing returned a result, even after a failed
            // registration.
            DataStore.store(httpResult.payload, "down_line_sms");
        }
    }
}
