/*
 * Handles the reply to the user-name request sent from UnbindPhoneView's name mode. On success it
 * stores the new name and account info and goes straight on to the unbind request through the
 * view. Every other outcome shows a toast and enables the view's buttons again, since onNextStep
 * disabled both before sending.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.request.RequestCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.SetUserNameRequest;

import org.json.JSONObject;

final class SetUserNameCallback extends RequestCallback
{
  final UnbindPhoneView view;
  /**
   * The request that was sent. Its name and parsed result are read back on success, so this must
   * be the same object whose send was given this callback.
   */
  final SetUserNameRequest request;

  SetUserNameCallback(UnbindPhoneView view, SetUserNameRequest request)
  {
    this.view = view;
    this.request = request;
  }

  @Override
  public final void onResult(int code, JSONObject body) {
    // A nonzero code or a missing body is taken as a failed request: no toast is shown, and only
    // the buttons are enabled again.
    if ((code == 0) && (body != null)) {
      // A body without errno reads as -1 and so falls to the default toast.
      int errno = body.optInt("errno", -1);
      switch (errno)
      {
      case 0:
      // 519 takes exactly the same path as 0.
      case 519:
        AccountStore.setUserName(this.request.getUserName());
        AccountStore.setAccountInfo(this.request.getResult().accountInfo);
        // The buttons stay disabled here; UnbindCallback enables them again if the unbind fails or
        // asks for a name.
        this.view.requestUnbind();
        break;
      case 200:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.reg_name_only_digit), 0);
        break;
      case 219:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.pay_login_not_exist), 0);
        break;
      case 5006:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.pay_login_name_can_not_be_empty), 0);
        break;
      case 5016:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.pay_login_expiry), 0);
        break;
      case 5018:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.suggest_name_none_tips), 0);
        break;
      case 5020:
        // The 2 here and the 14 below are the same limits onNextStep checks before sending, so the
        // server-side message matches the local one.
        ToastUtil.show(this.view.getContext(), String.format(StringResources.get(StringKey.reg_name_too_short), new Object[] { Integer.valueOf(2) }), 0);
        break;
      case 5021:
        ToastUtil.show(this.view.getContext(), String.format(StringResources.get(StringKey.reg_name_too_long), new Object[] { Integer.valueOf(14) }), 0);
        break;
      case 5022:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.reg_name_with_special), 0);
        break;
      case 5023:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.reg_name_start_360U), 0);
        break;
      default:
        ToastUtil.show(this.view.getContext(), StringResources.get(StringKey.name_set_error), 0);
        break;
      }
      // Matches the two success cases above, so every toast case leaves the form usable for
      // another try.
      if ((errno != 0) && (errno != 519)) {
        this.view.nextButton.setEnabled(true);
        this.view.cancelButton.setEnabled(true);
      }
    } else {
      this.view.nextButton.setEnabled(true);
      this.view.cancelButton.setEnabled(true);
    }
  }
}
