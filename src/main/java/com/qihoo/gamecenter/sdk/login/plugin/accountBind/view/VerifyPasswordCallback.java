package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;

import org.json.JSONObject;

/**
 * Handles the password check. On success it decides between unbinding now and asking for a user
 * name first.
 */
final class VerifyPasswordCallback extends RequestCallback
{
  final UnbindPhoneView view;

  VerifyPasswordCallback(UnbindPhoneView view)
  {
    this.view = view;
  }

  @Override
  public final void onResult(int paramInt, JSONObject paramJSONObject)
  {
    if ((paramInt == 0) && (paramJSONObject != null)) {
      int i = paramJSONObject.optInt("errno", -1);
      if (i == 0) {
        JSONObject localJSONObject = paramJSONObject.optJSONObject("user");
        if (localJSONObject != null) {
          String str1 = localJSONObject.optString("username");
          String str2 = localJSONObject.optString("loginemail");
          // A user name is needed first only when the name is empty or starts with "360U" in any
          // case, and the login email is also empty. Otherwise, or when "user" is absent, the
          // unbind is requested directly.
          if ((TextUtils.isEmpty(str1)) || (str1.toUpperCase().startsWith("360U")))
            if (TextUtils.isEmpty(str2))
            {
              this.view.switchToUserNameMode();
              return;
            }
        }
        this.view.requestUnbind();
        return;
      }
      // 5025 keeps next disabled so no further password can be tried from this form; only cancel
      // stays usable.
      if (i == 5025) {
        this.view.nextButton.setEnabled(false);
        this.view.cancelButton.setEnabled(true);
        ToastUtil.show(this.view.activity, StringResources.get(StringKey.unbind_phone_input_pwd_too_times), 0);
        return;
      }

      // Any other errno, and likewise a failed request or empty body below, re-enables both
      // buttons and shows the wrong-password message.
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
