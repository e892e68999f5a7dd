/*
 * Empties the dialog's name field when the bound view is clicked, then calls access$7600 on the
 * same dialog.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

final class ClearNameClickListener implements View.OnClickListener {
    final LoginInputDialog dialog;

    ClearNameClickListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onClick(View v) {
        this.dialog.nameInput.setText("");
        LoginInputDialog.access$7600(this.dialog);
    }
}
