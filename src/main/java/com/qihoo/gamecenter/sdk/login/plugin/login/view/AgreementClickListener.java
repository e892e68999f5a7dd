/*
 * Each time the bound view is clicked, copies whether the dialog's agreement box is ticked into
 * AgreementStore for the dialog's activity, so the stored flag follows the box.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;

final class AgreementClickListener implements View.OnClickListener {
    final LoginInputDialog dialog;

    AgreementClickListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onClick(View v) {
        boolean agreed = this.dialog.agreeCheckBox.isAgreed();
        AgreementStore.setAgreed(this.dialog.activity, agreed);
    }
}
