package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountNameChecker;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.IntentHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 设置密码 */
final class SetPasswordTask extends AsyncTask {

    final com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode dialog;
    
    /**
     * The dialog fields are read again in onPostExecute. The password input must keep its text
     * until the result arrives.
     */
    SetPasswordTask(com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode dialog) {
        this.dialog = dialog;
    }

    private String requestNewPassword() {
        String res = null;
        try {
        	//提交短信验证码和新密码
            String newPwd = Md5Util.md5(dialog.passwordInput.getText().toString());
            IntentHelper.dump(dialog.intent);
            String params = AccountNameChecker.build(dialog.activity, dialog.phoneNumber,dialog.smsCode, newPwd);
            // Any exception leaves res null, and the user then sees the generic failure tip.
            res = HttpAgent.post(dialog.activity, params);
        } catch (Exception e) {
            ErrorLog.log("RegWaitSmsCodeDialog", "set new pwd and start error!", e);
        }
        return res;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return requestNewPassword();
    }

    @Override
    protected void onPostExecute(final Object result) {
        String res = (String) result;
        // The progress is hidden before any branch, so every outcome dismisses it.
        dialog.loginProgress.hide();
        if (!TextUtils.isEmpty(res)) {
            try {
                final JSONObject obj = new JSONObject(res);
                // A missing errno or errmsg throws, is logged, and ends in the generic failure
                // tip.
                final int errno = obj.getInt("errno");
                if (errno != 0) {

                    final String errmsg = obj.getString("errmsg");

                    // An errno without a mapped key shows the server's errmsg as is.
                    StringResources.StringKey stringKey = null;//null表示采用errmsg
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
                	UiUtils.hideKeyboard(dialog.activity);
                	Map map = new HashMap();
                	map.put("login_name", dialog.loginAccount);
                	// This is the plain text re-read from the input, not the hash that was sent.
                	map.put("login_pwd", dialog.passwordInput.getText().toString());
                	map.put("login_type", "4");
                	
                	dialog.callback.onLogin(2, map);
                	return;
                }
            } catch (Exception e) {
                ErrorLog.log("RegWaitSmsCodeDialog", "set new pwd and start res error", e);
            }
        }
        // This is reached on an empty response or on any parse failure.
        dialog.showErrorTip("设置失败");
    }
}
