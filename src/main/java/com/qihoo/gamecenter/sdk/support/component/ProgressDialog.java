package com.qihoo.gamecenter.sdk.support.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * The plain dialog LoadingDialog shows its box in: no title, no frame of its own, the box as its
 * whole content. Call initialize, then prepare, then setContent.
 */
public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context);
    }

    public void initialize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /** A transparent window, so only the content's own background shows. */
    public void prepare() {
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContent(View view) {
        setContentView(view);
    }
}
