/*
 * On click, dismisses the dialog's error report dialog, but only when that dialog exists and its
 * layout is attached to a parent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.view.View;

final class IpDialogDismissListener implements View.OnClickListener {
    final LoginInputDialog dialog;

    IpDialogDismissListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onClick(View v) {
        if (this.dialog.errorReportLayout != null && this.dialog.errorReportLayout.getParent() != null && this.dialog.errorReportDialog != null) {
            this.dialog.errorReportDialog.dismiss();
        }
    }
}
