/*
 * Builds the payment screen. A header bar sits on top. Below it, a pay-type column on the left and
 * a payment container fill the rest, and a popup menu is layered over everything. Picking a type
 * in the column hides the keyboard and passes the type to the container through setPayType. The
 * container reports back through one action listener, which swaps in the success view, the
 * submitted-order view or the compensation web page. The header back button and handleBackPress
 * share one rule: while the container's result code is -1, leaving needs confirmation in the quit
 * dialog.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.listener.PayTypeChangeListener;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayTypeProvider;
import com.qihoo.gamecenter.sdk.pay.peifu.WebPeiFu;
import com.qihoo.stat.QHStatDo;

public class PayCenter extends FrameLayout {
    /**
     * Type last chosen in the column; it stays null until setPayType runs, and the submitted-order
     * case then sends an empty bank code.
     */
    private QiHooPayType currentPayType;
    /**
     * The two result views are built lazily by the action listener or by the delayed runnable,
     * then reused; each reuse detaches the view from its old parent first.
     */
    private SubmitedOrderView submitedOrderView;
    private PaySuccessView paySuccessView;

    private Intent intent;
    private APayContainer payContainer;
    private Activity activity;
    private PayHeaderView payHeaderView;;
    private PopupMenuView popupMenuView;
    private PayTypeView payTypeView;
    private RelativeLayout contentLayout;
    /**
     * Non-null only while the compensation page is on screen; closeWebPeiFu and handleBackPress
     * both test it to decide whether back should close that page.
     */
    private WebPeiFu webPeiFu;

    public PayCenter(Activity activity, Intent intent) {
        super(activity);

        this.intent = intent;
        this.activity = activity;
        // Vertical root (orientation 1) with an opaque white background (-1), filling the frame.
        LinearLayout rootLayout = new LinearLayout(this.activity);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(-1);
        addView(rootLayout);

        payHeaderView = new PayHeaderView(activity, intent);
        payHeaderView.setTitleTxt(StringResolver.getString(StringKey.recharge_center));
        // Closing an open compensation page consumes the click. Otherwise, a result code of -1
        // asks before leaving, and any other code finishes the payment and the activity.
        payHeaderView.setBackBtn(new PayHeaderView.OnViewClickListener() {
            @Override
            public final void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_back_button_click", null);

                if (!closeWebPeiFu()) {
                    if (payContainer.getResultCode() == -1) {
                        showQuitDialog();
                    } else {
                        closeContainer();
                        activity.finish();
                    }
                }
            }
        });

        payHeaderView.setMenuBtn(new PayHeaderView.OnViewClickListener() {
            @Override
            public final void onClick(View v) {
                QHStatDo.event("360sdk_account_manage_click", null);

                popupMenuView.showAt(v);
            }
        });

        rootLayout.addView(payHeaderView);

        contentLayout = new RelativeLayout(this.activity);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        rootLayout.addView(contentLayout);

        // The column fills the height; its width is 100 dp when the intent's orientation flag is
        // true and 80 dp otherwise.
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(-2, -1);
        if (isLandscape()) {
            navParams.width = DensityUtil.dipToPx(activity, 100.0f);
        } else {
            navParams.width = DensityUtil.dipToPx(activity, 80.0f);
        }

        payTypeView = new PayTypeView(this.intent, this.activity);
        payTypeView.setLayoutParams(navParams);
        // The enum ordinal serves as the view id, so the container below can be positioned against
        // the column.
        payTypeView.setId(PayViewId.PAY_NAVIGATION_ID.ordinal());
        payTypeView.setBackgroundColor(-527379);
        payTypeView.setPayTypes(PayTypeProvider.getPayTypes(this.activity));
        payTypeView.setPayTypeItemChangesCallBack(new PayTypeChangeListener() {
            @Override
            public final void onPayTypeChanged(QiHooPayType payType) {
                DensityUtil.hideSoftKeyboard(activity);
                setPayType(payType);
            }
        });
        contentLayout.addView(payTypeView);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 1 is RIGHT_OF, so the container fills the space to the right of the column.
        containerParams.addRule(1, PayViewId.PAY_NAVIGATION_ID.ordinal());

        // A fixed amount in the intent selects PayFixContainer, otherwise PayUnFixContainer; both
        // get a null handler.
        if (CallbackResult.isFixedAmount(intent)) {
            payContainer = new PayFixContainer(activity, this.intent, null);
        } else {
            payContainer = new PayUnFixContainer(activity, this.intent, null);
        }

        payContainer.setLayoutParams(containerParams);
        // Both result cases read two strings, extras[0] and extras[1], so the container must pass
        // at least two string extras with those codes.
        payContainer.setOnBtnClickListener(new PayActionListener() {
            @Override
            public final void onAction(int actionCode, View targetView, Object... extras) {

                String orderNo;

                switch (actionCode) {
                    // payment succeeded
                    case 65293: {
                        orderNo = (String) extras[0];
                        String payResultOrderNo = (String) extras[1];

                        // Relabels the back button and hides the column before the result view
                        // covers the content.
                        prepareOverlay();

                        if (paySuccessView == null) {
                            paySuccessView = new PaySuccessView(activity, intent);
                            paySuccessView.setBackgroundColor(-1);
                            paySuccessView.setMode(isLandscape() ? 65282 : 65281);
                            paySuccessView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        } else {
                            // A view can have only one parent, and addView throws
                            // IllegalStateException otherwise, so a reused instance is detached
                            // first.
                            ViewParent v = paySuccessView.getParent();
                            if (v instanceof ViewGroup) {
                                ViewGroup vg = (ViewGroup) v;
                                vg.removeView(paySuccessView);
                            }
                        }

                        paySuccessView.setChangeUi(intent, orderNo, payResultOrderNo, CallbackResult.isFixedAmount(intent), currentPayType);
                        paySuccessView.showCreditTip();
                        paySuccessView.requestFocus();
                        contentLayout.addView(paySuccessView);

                        // isShown is false when the view or any ancestor is hidden or not attached
                        // to a window; the container's exception path then runs.
                        if (!paySuccessView.isShown()) {
                            payContainer.onExceptionFinish();
                        }
                    }
                    break;
                    // order submitted
                    case 65292: {
                        orderNo = (String) extras[0];
                        String payResultOrderNo = (String) extras[1];

                        prepareOverlay();

                        if (submitedOrderView == null) {
                            submitedOrderView = new SubmitedOrderView(activity, intent);
                            submitedOrderView.setMode(isLandscape() ? 65282 : 65281);
                            submitedOrderView.setBackgroundColor(-1);
                            submitedOrderView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        } else {
                            ViewParent parent = submitedOrderView.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup parentVG = (ViewGroup) parent;
                                parentVG.removeView(submitedOrderView);
                            }
                        }
                        // With no type chosen yet, the bank code is an empty string.
                        submitedOrderView.setChangeUi(currentPayType == null ? "" : currentPayType.bankCode, orderNo, payResultOrderNo);
                        submitedOrderView.show();
                        submitedOrderView.requestFocus();
                        contentLayout.addView(submitedOrderView);
                    }
                    break;
                    // open the compensation page
                    case 65281: {
                        showWebPeiFu();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        contentLayout.addView(payContainer);

        // The menu is added to this frame after rootLayout, so it draws above the header and
        // content.
        popupMenuView = new PopupMenuView(activity, intent);
        popupMenuView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        popupMenuView.setOnItemClickListener(new PopupMenuView.OnItemSelectListener() {
            @Override
            public final void onItemSelected(String key, int replyCount) {
                // The key is matched ignoring case. With unread replies (replyCount above 0)
                // customer service opens with "2", otherwise with "0".
                if ("service".equalsIgnoreCase(key)) {
                    QHStatDo.event("360sdk_account_manage_customer_service", null);

                    CallbackResult.openCustomerService(activity, intent, replyCount > 0 ? "2" : "0");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("function_code", 1028);
                    bundle.putString("checked_menu", key);
                    // Extras go on a clone, so the held intent, still used by this screen, keeps
                    // its original extras.
                    Intent newIntent = (Intent) intent.clone();
                    newIntent.putExtras(bundle);

                    activity.startActivity(newIntent);
                }
            }
        });
        popupMenuView.setOnCloseListener(new PopupMenuView.OnCloseListener() {
            @Override
            public final void onClose() {
                // Closing the menu makes the header reload its reply count.
                payHeaderView.loadReplyCount();
            }
        });
        addView(popupMenuView);

        // create the result views ahead of time
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second after construction, both fields get fresh views built for the current
                // orientation; any instance they held before is replaced.
                paySuccessView = new PaySuccessView(activity, intent);
                paySuccessView.setBackgroundColor(-1);
                paySuccessView.setMode(isLandscape() ? 65282 : 65281);
                paySuccessView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

                submitedOrderView = new SubmitedOrderView(activity, intent);
                submitedOrderView.setMode(isLandscape() ? 65282 : 65281);
                submitedOrderView.setBackgroundColor(-1);
                submitedOrderView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            }
        }, 1000L);
    }

    /**
     * Confirm finishes the payment and the activity. Continue only logs an event. Touching outside
     * or pressing back cancels with no action.
     */
    private void showQuitDialog() {
        PayDialog qiuitDialog = new PayDialog(activity);
        intent.getBooleanExtra("screen_orientation", true);
        qiuitDialog.applyStyle();
        qiuitDialog.setTitle("确认退出支付");
        qiuitDialog.setPositiveButton("确认退出", new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_quit_confirm", null);

                closeContainer();
                activity.finish();
            }
        }, new int[]{
        });

        qiuitDialog.setNegativeButton("继续支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_quit_dialog_go_pay", null);
            }
        });
        qiuitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Message centered (gravity 17), 310 dp wide, height wrapping its text.
        qiuitDialog.setMessage("交易未完成，是否结束支付？", 17, new FrameLayout.LayoutParams(DensityUtil.dipToPx(activity, 310.0f), -2));
        qiuitDialog.setCancelable(true);
        qiuitDialog.setCanceledOnTouchOutside(true);
        qiuitDialog.show();

        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }

    /**
     * Only refreshes the user info, and only while a success or submitted-order view is a child of
     * contentLayout; the views stay in place.
     */
    private void releaseOverlayViews() {
        if (((paySuccessView != null) && (contentLayout.indexOfChild(paySuccessView) != -1)) || ((submitedOrderView != null) && (contentLayout.indexOfChild(submitedOrderView) != -1))) {
            UserInfo.refresh();
        }
    }

    /**
     * Reads the intent flag, which defaults to true when missing; a true value selects mode 65282
     * for the result views.
     */
    private final boolean isLandscape() {
        return intent.getBooleanExtra("screen_orientation", true);
    }

    private final void prepareOverlay() {
        payHeaderView.setBackBtnLabel("返回游戏");

        if (payTypeView != null) {
            payTypeView.setVisibility(View.GONE);
        }
    }


    /**
     * Codes 1 and 4 are dropped, and 107 only reloads the header's reply count. Every other code
     * falls through to the container with its channel, since the switch has no default. For
     * example, dispatchPayEvent(2, c) calls onPayResult(2, c).
     */
    public final void dispatchPayEvent(int what, int payChannel) {
        switch (what) {
            case 1:
            case 4:
                return;
            case 107:
                payHeaderView.loadReplyCount();
                return;
        }

        payContainer.onPayResult(what, payChannel);
    }


    /**
     * Saves the type for the result views, then hands it to the container and focuses it.
     */
    public final void setPayType(QiHooPayType type) {
        currentPayType = type;
        payContainer.setQihooPayType(type);
        payContainer.requestFocus();
    }

    /**
     * Returns true after closing the page and restoring the recharge-center title. Otherwise it
     * returns false after refreshing user info if a result view is showing. The back button skips
     * its exit logic when this returns true.
     */
    public final boolean closeWebPeiFu() {
        if (webPeiFu != null) {
            webPeiFu.destroy();
            contentLayout.removeView(webPeiFu);
            webPeiFu = null;
            payHeaderView.setTitleTxt(StringResolver.getString(StringKey.recharge_center));
            return true;
        }
        releaseOverlayViews();
        return false;
    }


    /**
     * Returns true only when no compensation page is open and the result code is not -1, after
     * finishing the payment. With the page open, back first steps through its history and closes
     * it once goBack returns false. With code -1 the quit dialog opens and false is returned.
     */
    public final boolean handleBackPress() {
        boolean res = false;
        if (webPeiFu != null) {
            if (!webPeiFu.goBack()) {
                webPeiFu.destroy();
                contentLayout.removeView(webPeiFu);
                webPeiFu = null;
                payHeaderView.setTitleTxt(StringResolver.getString(StringKey.recharge_center));
            }
        } else {
            if (payContainer.getResultCode() == -1) {
                QHStatDo.event("360sdk_pay_center_system_back_click", null);

                showQuitDialog();
            } else {
                releaseOverlayViews();
                payContainer.finishPay();
                res = true;
            }
        }
        return res;
    }

    public final void closeContainer() {
        payContainer.finishPay();
    }

    public final void refreshPayContainer() {
        payContainer.onResume();
    }


    /**
     * Adds the page full size over the content and switches the title; closeWebPeiFu and
     * handleBackPress undo both.
     */
    public final void showWebPeiFu() {
        webPeiFu = new WebPeiFu(activity, new WebPeiFu.Listener() {
        });
        contentLayout.addView(webPeiFu, new RelativeLayout.LayoutParams(-1, -1));
        payHeaderView.setTitleTxt(StringResolver.getString(StringKey.qihoo_peifu_page));
    }


    /**
     * Forwards the amount when a container exists. The column refresh runs either way.
     */
    public void setUserInputAmount(long inputAmount) {
        if (payContainer != null) {
            payContainer.setUserInputAmount(inputAmount);
        }
        payTypeView.refreshSelection();
    }
}
