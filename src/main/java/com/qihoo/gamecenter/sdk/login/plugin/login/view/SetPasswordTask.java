/*
 * Sends a new password to the server in the background for one of two dialogs. It is built with
 * either a ResetPwdWithSmsCode (dialog) or a ResetPwdWithoutSmsCode (owner), and the other field
 * is null. Both doInBackground and onPostExecute branch on owner. Each path MD5-hashes the typed
 * password, builds a body with AccountNameChecker from the phone number, SMS code and hash, and
 * sends it with HttpAgent. Back on the UI thread it hides the progress and then either shows a
 * mapped error or passes login name, plain password and type "4" to the listener with action 2.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountNameChecker;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 设置密码 */
final class SetPasswordTask extends AsyncTask {

    /**
     * Set by the first constructor and null when the task serves a ResetPwdWithoutSmsCode.
     */
    final com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode dialog;

  /**
   * Request body built by doSetPassword, kept so onSetPasswordResult can hand it to
   * parseHttpResult; the dialog path leaves it null.
   */
  private String result = null;
  final ResetPwdWithoutSmsCode owner;
    
    SetPasswordTask(com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode dialog) {
        this.dialog = dialog;
        this.owner = null;
    }

  SetPasswordTask(ResetPwdWithoutSmsCode owner)
  {
    this.owner = owner;
    this.dialog = null;
  }

    /**
     * Runs on the worker thread and reads the dialog's fields and input text. Any exception is
     * logged and yields null, which onPostExecute turns into the generic failure tip.
     */
    private String requestNewPassword() {
        String res = null;
        try {
        	//提交短信验证码和新密码
            String newPwd = Md5Util.md5(dialog.passwordInput.getText().toString());
            IntentHelper.dump(dialog.intent);
            String params = AccountNameChecker.build(dialog.activity, dialog.phoneNumber,dialog.smsCode, newPwd);
            res = HttpAgent.post(dialog.activity, params);
        } catch (Exception e) {
            ErrorLog.log("RegWaitSmsCodeDialog", "set new pwd and start error!", e);
        }
        return res;
    }

  /**
   * Unlike the dialog path, the SMS code here is read from the owner's input field rather than
   * from a stored value.
   */
  private String doSetPassword()
  {
    try
    {
      String smsCode = this.owner.smsCodeInput.getText().toString();
      String hashedPwd = Md5Util.md5(this.owner.newPwdInput.getText().toString());
      Activity activity = this.owner.activity;
      String phoneNumber = this.owner.phoneNumber;
      IntentHelper.readIntent(this.owner.intent);
      this.result = AccountNameChecker.buildRequestBody(activity, phoneNumber, smsCode, hashedPwd);
      return HttpAgent.request(this.owner.activity, this.result);
    }
    catch (Exception e)
    {
      ErrorLog.logError("ResetPwdWithoutSmsCode", "set new pwd error", e);
    }
    return null;
  }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The owner field alone selects which dialog's request is sent.
        return owner != null ? doSetPassword() : requestNewPassword();
    }

    @Override
    protected void onPostExecute(final Object result) {
        if (owner != null) {
            onSetPasswordResult(result);
            return;
        }
        String res = (String) result;
        // The progress is hidden before parsing, so it closes on success, server error and failure
        // alike.
        dialog.loginProgress.hide();
        if (!TextUtils.isEmpty(res)) {
            try {
                final JSONObject reply = new JSONObject(res);
                // A reply without an integer errno throws here, is caught below, and ends in the
                // generic failure tip.
                final int errno = reply.getInt("errno");
                if (errno != 0) {

                    final String errmsg = reply.getString("errmsg");

                    StringResources.StringKey stringKey = null;//null表示采用errmsg
                    // Known numbers use local strings and anything else shows the server's errmsg
                    // as is. For example, 1351 shows serverret_smscode_wrong, while 1000 shows
                    // errmsg.
                    switch (errno) {
                        case 1030:
                            stringKey = StringResources.StringKey.serverret_account_empty;
                            break;
                        case 1036:
                            stringKey = StringResources.StringKey.serverret_account_not_exist;
                            break;
                        case 1034:
                            stringKey = StringResources.StringKey.serverret_account_length;
                            break;
                        case 1090:
                            stringKey = StringResources.StringKey.serverret_resetpwd_toomuch_times;
                            break;
                        case 1350:
                            stringKey = StringResources.StringKey.serverret_smscode_empty;
                            break;
                        case 1351:
                            stringKey = StringResources.StringKey.serverret_smscode_wrong;
                            break;
                        case 1353:
                            stringKey = StringResources.StringKey.serverret_smscode_wrong_toomuch_times;
                            break;
                        default:
                            break;
                    }
                    String errDisplay = errmsg;
                    if (stringKey != null) {
                        errDisplay = StringResources.get(stringKey);
                    }
                    dialog.showErrorTip(errDisplay);
                    return;
                }else{
                	// errno 0 means success: the keyboard is hidden and the listener receives the
                	// login data.
                	UiUtils.hideKeyboard(dialog.activity);
                	Map map = new HashMap();
                	map.put("login_name", dialog.loginAccount);
                	// The plain typed password is passed on here, not the hash that was sent.
                	map.put("login_pwd", dialog.passwordInput.getText().toString());
                	map.put("login_type", "4");
                	
                	dialog.callback.onLogin(2, map);
                	return;
                }
            } catch (Exception e) {
                ErrorLog.log("RegWaitSmsCodeDialog", "set new pwd and start res error", e);
            }
        }
        // Reached for a null or empty response or a parse exception.
        dialog.showErrorTip("设置失败");
    }

  /**
   * Handles the reply for ResetPwdWithoutSmsCode. Parsing goes through UiUtils.parseHttpResult
   * with both the response and the stored request body.
   */
  private void onSetPasswordResult(Object result)
  {
    String response = (String)result;
    this.owner.manualLoginProgress.hide();
    HttpResult httpResult = UiUtils.parseHttpResult("ResetPwdWithoutSmsCode", this.owner.activity, response, this.result);
    if ((httpResult != null) && (httpResult.data != null))
    {
      try
      {
        JSONObject data = httpResult.data;
        int errno = data.getInt("errno");
        if (errno != 0)
        {
          int anchorId = LayoutId.RESET_PWD_NEW_PWD_ID.ordinal();
          String errmsg = data.getString("errmsg");
          // SMS-code errors 1350 to 1353 anchor the message at the code input instead of the
          // password row. For example, 1352 uses RESET_PWD_SMSCODE_INPUT_ID.
          if ((1352 == errno) || (1353 == errno) || (1351 == errno) || (1350 == errno)) {
            anchorId = LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal();
          }
          String message = ResetPwdWithoutSmsCode.getServerErrorMessage(errno, errmsg);
          // An empty mapped message shows nothing, but the method still returns without reaching
          // the generic failure message.
          if (!TextUtils.isEmpty(message)) {
            this.owner.showError(message, anchorId);
          }
          return;
        }
        UiUtils.hideSoftInput(this.owner.activity);
        Map map = new HashMap();
        map.put("login_name", this.owner.loginAccount);
        map.put("login_pwd", this.owner.newPwdInput.getText().toString());
        map.put("login_type", "4");
        this.owner.callback.onAction(2, map);
        return;
      }
      catch (Exception e)
      {
        ErrorLog.logError("ResetPwdWithoutSmsCode", "set new pwd res error!", e);
      }
    }
    // Shown when parsing gave no data or reading the reply threw.
    this.owner.showError("设置失败", LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
  }
}
