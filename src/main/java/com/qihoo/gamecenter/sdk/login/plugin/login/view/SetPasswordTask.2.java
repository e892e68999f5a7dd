package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccountNameChecker;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.utils.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Sends the SMS code with the new password and handles the server reply.
final class SetPasswordTask extends AsyncTask
{
  /**
   * The request body is kept so onPostExecute can pass it to parseHttpResult along with the
   * response.
   */
  private String result = null;
  final ResetPwdWithoutSmsCode owner;

  SetPasswordTask(ResetPwdWithoutSmsCode paramResetPwdWithoutSmsCode)
  {
    this.owner = paramResetPwdWithoutSmsCode;
  }

  private String doSetPassword()
  {
    try
    {
      String smsCode = this.owner.smsCodeInput.getText().toString();
      // Only the MD5 of the new password goes into the request. The plain text is used again only
      // in the login map on success.
      String hashedPwd = Md5Util.md5(this.owner.newPwdInput.getText().toString());
      Activity activity = this.owner.activity;
      String phoneNumber = this.owner.phoneNumber;
      IntentHelper.readIntent(this.owner.intent);
      this.result = AccountNameChecker.buildRequestBody(activity, phoneNumber, smsCode, hashedPwd);
      return HttpAgent.request(this.owner.activity, this.result);
    }
    catch (Exception localException)
    {
      ErrorLog.logError("ResetPwdWithoutSmsCode", "set new pwd error", localException);
    }
    // A failed request returns null. onPostExecute then falls through to the generic failure tip.
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return doSetPassword();
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    this.owner.manualLoginProgress.hide();
    HttpResult httpResult = UiUtils.parseHttpResult("ResetPwdWithoutSmsCode", this.owner.activity, str, this.result);
    if ((httpResult != null) && (httpResult.data != null))
    {
      try
      {
        JSONObject data = httpResult.data;
        int i = data.getInt("errno");
        if (i != 0)
        {
          int j = LayoutId.RESET_PWD_NEW_PWD_ID.ordinal();
          String errmsg = data.getString("errmsg");
          // Codes 1350–1353 concern the SMS code, so their tip is placed above the code row. All
          // others go above the password row.
          if ((1352 == i) || (1353 == i) || (1351 == i) || (1350 == i)) {
            j = LayoutId.RESET_PWD_SMSCODE_INPUT_ID.ordinal();
          }
          String message = ResetPwdWithoutSmsCode.getServerErrorMessage(i, errmsg);
          // An empty mapped message returns without any tip.
          if (!TextUtils.isEmpty(message)) {
            this.owner.showError(message, j);
          }
          return;
        }
        UiUtils.hideSoftInput(this.owner.activity);
        Map map = new HashMap();
        map.put("login_name", this.owner.loginAccount);
        // The plain new password and login_type "4" are handed back so the caller can sign in with
        // them right away.
        map.put("login_pwd", this.owner.newPwdInput.getText().toString());
        map.put("login_type", "4");
        this.owner.callback.onAction(2, map);
        return;
      }
      catch (Exception localException)
      {
        ErrorLog.logError("ResetPwdWithoutSmsCode", "set new pwd res error!", localException);
      }
    }
    // Reached on a missing or unparseable reply, or an exception while reading it.
    this.owner.showError("设置失败", LayoutId.RESET_PWD_NEW_PWD_ID.ordinal());
  }
}
