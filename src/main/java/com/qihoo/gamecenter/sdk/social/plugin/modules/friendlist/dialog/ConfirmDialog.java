package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.qihoo.gamecenter.sdk.social.plugin.TipText;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

/**
 * Tells the player that an invite goes out as an SMS from this phone, with a box to hide the
 * notice from now on; the callback hears whether it was ticked.
 */
public final class ConfirmDialog {
    public interface Callback {
        void onResult(boolean hide);
    }

    private final Activity activity;
    private final Callback callback;

    public ConfirmDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        final CheckBox hide = new CheckBox(activity);
        hide.setText(TipText.get(TipText.Key.social_sms_confirm_hide));
        int pad = SocialUtils.dpToPx(activity, 16);
        hide.setPadding(pad, 0, pad, 0);
        new AlertDialog.Builder(activity)
                .setTitle(TipText.get(TipText.Key.social_sms_confirm_title))
                .setMessage(TipText.get(TipText.Key.social_sms_confirm_text))
                .setView(hide)
                .setCancelable(false)
                .setPositiveButton(TipText.get(TipText.Key.social_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(hide.isChecked());
                    }
                })
                .show();
    }
}
