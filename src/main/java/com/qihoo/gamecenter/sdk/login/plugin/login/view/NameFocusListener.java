/*
 * On every focus change of the bound view, sets loginMode to 2 and passes the focus flag to
 * access$6000.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

final class NameFocusListener implements View.OnFocusChangeListener {
    final LoginInputDialog dialog;

    NameFocusListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus, an empty name field calls access$4400 with the
            // pay_username_or_password_null key; a filled one calls access$7600 instead.
            if (TextUtils.isEmpty(this.dialog.nameInput.getText())) {
                LoginInputDialog.access$4400(this.dialog, StringResources.StringKey.pay_username_or_password_null);
            } else {
                LoginInputDialog.access$7600(this.dialog);
            }
        }
        this.dialog.loginMode = 2;
        LoginInputDialog.access$6000(this.dialog, hasFocus);
    }
}
