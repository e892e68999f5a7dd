/*
 * Keeps a single enum instance that shows at most one modal loading dialog at a time: a box with a
 * spinning icon and a message. Each show first dismisses any dialog still showing, then creates
 * and prepares a new ProgressDialog. It builds the content views with that call's context, sets
 * the text and starts an endless one-second rotation. dismissDialog stops the animation, dismisses
 * the dialog and drops both references; the dismiss listener also clears them and tells the stored
 * callback. dismiss(true) keeps the callback for that notification, while dismiss() clears it
 * first so nothing is notified.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.support.theme.ThemeHelper;

public enum LoadingDialog {
    INSTANCE;

    private ProgressDialog dialog;
    private DialogViews views;
    private Callback callback;

    public final LoadingDialog show(Context context, CharSequence txt) {
        return show(context, txt, false);
    }

    public final LoadingDialog show(final Context context,
        final CharSequence txt, boolean keyCancel) {
        // Passing the current callback keeps it registered while an older dialog that is still
        // showing is closed, so that dismissal still reaches it.
        dismissDialog(this.callback);
        dialog = new ProgressDialog(context);
        dialog.initialize();

        // A cancel (the back key) is followed by a dismiss, whose listener tells the callback once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Only clear the fields if they still refer to this dialog; a later show may
                // already have replaced them, and clearing them then would lose the newer dialog.
                if (LoadingDialog.this.dialog == dialog) {
                    LoadingDialog.this.dialog = null;
                    views = null;
                }
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });

        if (views == null) {
            // The views are built for each dialog with that show's context and styler, and are
            // released when the dialog is dismissed.
            views = new DialogViews();
        }

        dialog.setTouchOutsideCancelable(false);
        // keyCancel decides only whether the back key cancels; touches outside never do.
        dialog.setCancelable(keyCancel);
        dialog.prepare();

        ProgressDialog d = dialog;
        DialogViews v = views;

        // A fresh DialogViews has no container, so the views are built here with this call's
        // context. The else branch detaches a reused container from its old parent, because a view
        // can have only one parent.
        if (v.container == null) {
            v.container = new LinearLayout(context);
            v.styler = ThemeHelper.getInstance(context);
            v.container.setLayoutParams(
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            v.container.setGravity(Gravity.CENTER);
            // The box is at least 300 × 90 dp regardless of the text length.
            v.container.setMinimumWidth(DensityUtil.dpToPx(context, 300));
            v.container.setMinimumHeight(DensityUtil.dpToPx(context, 90));
            ThemeHelper.applyStyle(v.container,
                    -1073741782);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(context, 25), DensityUtil.dpToPx(context, 25));
            iconParams.rightMargin = DensityUtil.dpToPx(context, 8);
            v.icon = new ImageView(context);
            v.icon.setLayoutParams(iconParams);
            v.container.addView(v.icon);

            v.text = new TextView(context);
            v.text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            v.text.setTextColor(0xff000000);
            v.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DensityUtil.spToPx(context, 13.3f));
            v.container.addView(v.text);
        }
        else {
            ViewParent p = v.container.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(v.container);
            }
        }

        // The content is set before show(); the text and animation are then applied to the same
        // views.
        d.setContent(v.container);
        dialog.show();

        v = views;
        if (v.text != null) {
            v.text.setText(txt);
        }

        if (v.icon != null) {
            ImageView iconView = v.icon;
            ThemeHelper.applyStyle(iconView,
                1073741863);
            RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            // -1 is Animation.INFINITE: one full turn per 1000 ms at constant speed, repeated
            // until the animation is cleared.
            rotate.setRepeatCount(-1);
            rotate.setDuration(1000);
            rotate.setInterpolator(new LinearInterpolator());
            iconView.setAnimation(rotate);
        }
        // Returns the singleton so calls can be chained.
        return INSTANCE;
    }

    public final void dismiss() {
        dismiss(false);
    }

    public final void dismiss(boolean notify) {
        Callback cb = notify ? this.callback : null;
        dismissDialog(cb);
    }

    private void dismissDialog(Callback cb) {
        // Does nothing when no dialog is showing, which also leaves the stored callback unchanged.
        if ((this.dialog != null) && this.dialog.isShowing()) {
            this.callback = cb;
            DialogViews v = views;
            if (v.icon != null) {
                Animation ani = v.icon.getAnimation();
                if (ani != null) {
                    // The rotation is reset and cleared before dismissing so the icon does not
                    // keep animating.
                    ani.reset();
                }
                v.icon.clearAnimation();
            }
            dialog.dismiss();
            dialog = null;
            views = null;
        }
    }

    /**
     * Set before show or before dismiss(true); a dismiss(false) on a showing dialog clears it
     * again.
     */
    public final void setCallback(Callback cb) {
        this.callback = cb;
    }

    private final class DialogViews {
        LinearLayout container;
        ImageView icon;
        TextView text;
        ThemeHelper styler;
    }

    public interface Callback {
        public void onDismissed();
    }
}
