/*
 * Builds a framed pay dialog around content that subclasses supply through createContent, then
 * shows it in a PayDialog. buildFloat wraps the content in a padded card with a logo header, a 1px
 * divider, a scrolling body and a top-right close button, and keeps the root in floatRoot. show,
 * which throws if buildFloat has not run, replaces any showing dialog with a new PayDialog holding
 * that root. Closing records resultCode first; the dismiss listener then passes resultCode and
 * resultFlag to the callback's onClose, unless dismissSilently has turned that report off. A
 * back-key cancel also reports onAction.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.stat.QHStatDo;

public abstract class AbstractPayFloat {
    protected Activity activity;
    protected PayResources resources;
    protected Intent intent;
    protected int dialogType;

    FrameLayout floatRoot;
    private ImageView logoView;
    private LinearLayout headerLayout;
    private View dividerView;

    private ImageView closeButton;
    private PayDialog dialog;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * Code reported to the callback; dismiss(int) writes it before closing the dialog so the
     * dismiss listener reads the new value, and the constructor sets 65285, the same code the
     * close button and auto-close use.
     */
    int resultCode;
    /**
     * Passed unchanged as the third argument of onClose; nothing in this class sets it after the
     * constructor.
     */
    public boolean resultFlag;

    protected PayActionListener callback;

    /**
     * One-shot switch: dismissSilently clears it, the dismiss listener then skips onClose and
     * restores it to true.
     */
    boolean notifyOnDismiss = true;

    /**
     * Reports a cancel through onAction with the current resultCode and the root view; Android's
     * Dialog dismisses after cancelling, so the dismiss listener runs as well.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (callback != null) {
                callback.onAction(resultCode, floatRoot);
            }
        }
    };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (notifyOnDismiss && callback != null) {
                callback.onClose(resultCode, floatRoot, resultFlag);
            }
            // If dismissSilently ran while no dialog was showing, the flag stays false until this
            // runs, so the next dismissal is silent too.
            notifyOnDismiss = true; // set notifier's default state
        }
    };

    /**
     * The dialog starts neither cancelable nor closable by an outside touch; setCancelable changes
     * the first for this dialog and later ones.
     */
    public AbstractPayFloat(Activity activity, Intent intent) {
        this.resources = PayResources.getInstance(activity);
        this.intent = intent;
        this.activity = activity;

        resultCode = 65285;
        resultFlag = false;
        cancelable = false;
        canceledOnTouchOutside = false;
    }

    public final void hideHeaderViews() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }

        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    protected abstract View createContent(int type);

    /**
     * Each call builds a new view tree (floatRoot, then a padded container, then a vertical card
     * of header, divider and scroll body) and replaces the header, divider and close-button
     * fields, so hideHeaderViews and hideCloseButton act on the latest build only.
     */
    public final void buildFloat(int type) {
        floatRoot = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        floatRoot.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View content = createContent(type);
        // Base spacing: 10dp in pixels, and tmp is 1.5 times that; at density 2 that gives padding
        // 20px and tmp 30px, and the scroll body gets 10px top and bottom.
        int padding = DensityUtil.dpToPx(activity, 10);
        container.setPadding(padding, padding, padding, padding);
        // The null check runs after floatRoot was replaced, so a failed build leaves a root with
        // an empty container.
        if (content == null) {
            throw new IllegalArgumentException("@APayFloat: Float's content can't be null.");
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        PayResources.setBackground(contentLayout, -1073741767);
        // Adds 2px to whatever top padding the background set rather than overwriting it.
        contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop() + 2, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
        container.addView(contentLayout, lp);

        int tmp = padding * 3 / 2;
        headerLayout = new LinearLayout(activity);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setPadding(tmp, padding, tmp, padding);
        headerLayout.setBackgroundColor(-394759);
        logoView = new ImageView(activity);
        logoView.setImageDrawable(PayResources.getDrawable(1073741894));
        logoView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dpToPx(activity, 119), DensityUtil.dpToPx(activity, 20)));
        headerLayout.addView(logoView);

        contentLayout.addView(headerLayout);

        dividerView = new View(activity);
        dividerView.setBackgroundColor(-1447447);
        contentLayout.addView(dividerView, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setPadding(tmp, padding / 2, tmp, padding / 2);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The content is the ScrollView's single child, so tall content scrolls inside the card.
        scrollView.addView(content);
        contentLayout.addView(scrollView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // close button on top
        lp = new FrameLayout.LayoutParams(DensityUtil.dpToPx(activity, 32), DensityUtil.dpToPx(activity, 32));
        lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;

        closeButton = new ImageView(activity);
        PayResources.setSelector(closeButton, 1073741883, 1073741884, 0);
        closeButton.setPadding(tmp, padding, padding, tmp);
        closeButton.setLayoutParams(lp);
        // Added to floatRoot after the container, so it is drawn over the card's top-right corner.
        floatRoot.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_dialog_close_button_click", null);
                dismiss(65285);
            }
        });
    }

    public void setCallback(PayActionListener callback) {
        this.callback = callback;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }


    public final void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs buildFloat first, since it posts on floatRoot; the 2s dismissal is not cancelled, so
     * it also closes a dialog opened again by show within that time.
     */
    public final void scheduleAutoClose() {
        floatRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(65285);
            }
        }, 2000L);
    }

    /**
     * Dismissing first closes any dialog still showing with the default code, which fires its
     * onClose before the new dialog is made. modifierKey goes to setContent unchanged.
     */
    public final void show(int modifierKey) {
        dismiss(65285);

        if (floatRoot == null) {
            throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
        }

        // floatRoot may still belong to the previous dialog's window, and a view can have only one
        // parent, so it is detached before being added again.
        ViewParent oldParent = floatRoot.getParent();
        if (oldParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) oldParent;
            parent.removeView(floatRoot);
        }
        dialog = new PayDialog(activity);

        dialog.initWindow();
        dialog.setTitleVisible(false);
        dialog.hideButtons();
        dialog.setContent(floatRoot, modifierKey, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The listeners and flags are set before show so the first close is reported and the
        // stored cancel settings take effect.
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(cancelable);
        dialog.applyWindowSize();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public final void dismissSilently() {
        notifyOnDismiss = false; // don't notify on dismiss
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when a dialog was showing and got dismissed; resultCode is stored either
     * way, so a later cancel or dismissal reports it.
     */
    public final boolean dismiss(int resultCode) {
        boolean ret = false;
        this.resultCode = resultCode;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            ret = true;
        }

        return ret;
    }

    /**
     * Only turns outside-touch cancelling off, for the current dialog and for any that show
     * creates later.
     */
    public final void disableOutsideCancel() {
        canceledOnTouchOutside = false;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

}
