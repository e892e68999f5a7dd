/*
 * On click, shows a toast with the dialog's error code and the pay module's version code and name.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayVersion;

final class ErrorCodeClickListener implements View.OnClickListener {
    final LoginInputDialog dialog;

    ErrorCodeClickListener(LoginInputDialog loginInputDialog) {
        this.dialog = loginInputDialog;
    }

    public final void onClick(View v) {
        // While errorCode is null or empty, a click shows nothing.
        if (!TextUtils.isEmpty(this.dialog.errorCode)) {
            ToastUtil.show(this.dialog.activity, "EC: " + this.dialog.errorCode + " vc: " + PayVersion.VERSION_CODE + " vn: " + PayVersion.VERSION_NAME, 0);
        }
    }
}
