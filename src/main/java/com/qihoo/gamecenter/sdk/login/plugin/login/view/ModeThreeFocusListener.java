/*
 * Sets the dialog's loginMode to 3 on every focus change of the bound view, whether focus is
 * gained or lost.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

final class ModeThreeFocusListener implements View.OnFocusChangeListener {
    final LoginInputDialog dialog;

    ModeThreeFocusListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        this.dialog.loginMode = 3;
    }
}
