/*
 * Handles the reply to the unbind request. On errno 0 it clears the stored bound phone, saves the
 * store, shows a toast and tells the listener. Errno 308 turns the view into its user-name form,
 * and any other result enables the buttons again with a toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;

import org.json.JSONObject;

final class UnbindCallback extends RequestCallback
{
  final UnbindPhoneView view;

  UnbindCallback(UnbindPhoneView view)
  {
    this.view = view;
  }

  @Override
  public final void onResult(int code, JSONObject body) {
    if ((code == 0) && (body != null)) {
      Logger.log("LoginModule.", "UnbindPhoneView", "onReqDelAccountBind=", body);
      int errno = body.optInt("errno", -1);
      if (errno == 0) {
        AccountStore.setBoundPhone(null);
        // The cleared phone is saved before the listener is told of the result.
        AccountStore.save();
        UnbindPhoneView.UnbindListener listener = this.view.unbindListener;
        ToastUtil.show(this.view.activity, StringResources.get(StringKey.unbind_success_tips), 0);
        if (listener != null) {
          listener.onUnbound(body);
        }
      } else if (errno == 308) {
        // switchToUserNameMode enables both buttons itself, so they are not touched here.
        this.view.switchToUserNameMode();
      } else {
        this.view.nextButton.setEnabled(true);
        this.view.cancelButton.setEnabled(true);
        // Any other errno gets a prompt to log in, while a failed request below gets the general
        // failure text.
        ToastUtil.show(this.view.activity, StringResources.get(StringKey.pls_login_to_continue), 0);
      }
    } else {
      this.view.nextButton.setEnabled(true);
      this.view.cancelButton.setEnabled(true);
      ToastUtil.show(this.view.activity, StringResources.get(StringKey.unbind_fail_tips), 0);
    }
  }
}
