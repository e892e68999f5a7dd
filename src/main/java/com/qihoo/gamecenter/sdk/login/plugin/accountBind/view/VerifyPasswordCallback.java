/*
 * Handles the password-check reply for UnbindPhoneView. A correct password leads to the unbind
 * request or, when the account has neither a usable user name nor a login email, to the view's
 * name step. Errors enable the buttons again and show a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;

import org.json.JSONObject;

final class VerifyPasswordCallback extends RequestCallback
{
  final UnbindPhoneView view;

  VerifyPasswordCallback(UnbindPhoneView view)
  {
    this.view = view;
  }

  @Override
  public final void onResult(int code, JSONObject body)
  {
    if ((code == 0) && (body != null)) {
      int errno = body.optInt("errno", -1);
      if (errno == 0) {
        JSONObject user = body.optJSONObject("user");
        // Without a user object the account is not checked and the unbind goes ahead.
        if (user != null) {
          String userName = user.optString("username");
          String loginEmail = user.optString("loginemail");
          // optString gives an empty string for a missing key, so a missing name counts as empty.
          // For example, username "360U1234" with an empty loginemail switches to name mode, while
          // the same name with an email set goes on to unbind.
          if ((TextUtils.isEmpty(userName)) || (userName.toUpperCase().startsWith("360U")))
            if (TextUtils.isEmpty(loginEmail))
            {
              this.view.switchToUserNameMode();
              return;
            }
        }
        this.view.requestUnbind();
        return;
      }
      if (errno == 5025) {
        // After too many attempts next stays disabled, so only cancel is left.
        this.view.nextButton.setEnabled(false);
        this.view.cancelButton.setEnabled(true);
        ToastUtil.show(this.view.activity, StringResources.get(StringKey.unbind_phone_input_pwd_too_times), 0);
        return;
      }

      // Any other errno, like a failed request below, shows the wrong-password toast and lets the
      // user try again.
      this.view.nextButton.setEnabled(true);
      this.view.cancelButton.setEnabled(true);
      ToastUtil.show(this.view.activity, StringResources.get(StringKey.error_card_password), 0);
      return;
    }

    this.view.nextButton.setEnabled(true);
    this.view.cancelButton.setEnabled(true);
    ToastUtil.show(this.view.activity, StringResources.get(StringKey.error_card_password), 0);
  }
}
