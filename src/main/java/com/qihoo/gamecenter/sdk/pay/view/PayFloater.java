/*
 * Runs a bound-card payment inside a callback activity. showDialog opens the pay float; when that
 * float reports a submit, onAction calls the pay delegate, and each response goes through
 * handlePayResponse, which picks the next screen: password keyboard, SMS verification, the result
 * panel, a toast, or the pay float again. handlePayResponse also sets resultCode, and the close
 * event later hands resultCode to the activity callback. pendingTask holds the last step screen so
 * a local error can show it again, and handler posts those steps to the main thread. Both float
 * views are created on first use and then reused.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.ResultCode;
import com.qihoo.gamecenter.sdk.pay.QiHooPayType;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.sms.countdown.SmsCountdown;
import com.qihoo.stat.QHStatDo;

public final class PayFloater implements PayActionListener {

    /**
     * The close event casts this to CallbackActivity, so the activity passed in must be one.
     */
    Activity activity;
    private Intent intent;
    public int payMode;
    public PayFloatView dialog;
    /**
     * Stays -1 until the first pay response arrives.
     */
    int resultCode;
    /**
     * Holds the most recent step screen; final success or failure sets it back to null.
     */
    Runnable pendingTask;
    protected PayActionListener listener;
    Handler handler;
    private QiHooPayType payParams;
    /**
     * Whole yuan of the last submitted amount.
     */
    long amount;
    BankQuickPayView bankView;
    /**
     * 320dp converted once; both the pay float and the result panel open at this height.
     */
    private int dialogHeight;

    public PayFloater(Activity a, Intent i, QiHooPayType payParams) {
        intent = i;
        activity = a;
        dialogHeight = DensityUtil.dpToPx(activity, 320);
        resultCode = -1;
        this.payParams = payParams;
        // Bound to the main looper, so posted steps run on the UI thread.
        handler = new Handler(a.getMainLooper());
    }

    /**
     * Static, and takes the floater as an argument, so the nested listeners can call it again with
     * the same response and show the same step.
     */
    private static void handlePayResponse(final PayFloater floater, ResultCode code, final String orderId, String msg) {
        Logger.d("PayModule.", "@PayFloater", "handlePayResponse --> Result=> ", code, " | ", orderId, " | ", msg);
        // Map the pay result to the code later handed back to the game
        if(code == ResultCode.SUCCESS) {
            // For example SUCCESS gives 0, ONGOING -2, TOKEN_INVALID 4010201, and LOCERROR or any
            // other code gives 1; the branches below choose the screen separately.
            floater.resultCode = 0;
        } else if(code == ResultCode.ONGOING) {
            floater.resultCode = -2;
        } else if(code == ResultCode.TOKEN_INVALID) {
            floater.resultCode = 4010201;
        } else {
            floater.resultCode = 1;
        }
        // A local error repeats the last queued step if there is one, otherwise it reopens the pay
        // float; resultCode is left at 1.
        if(ResultCode.LOCERROR == code) {
            if(floater.pendingTask != null) {
                floater.pendingTask.run();
            } else {
                floater.showDialog();
            }
            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_fail", AgreementStore.encode(orderId + ":" + msg));
        } else if(ResultCode.PWD_AND_SMS_NEEDED == code) {
            floater.dialog.orderId = orderId;
            // The extras hold strings: a missing has_send_sms parses as false, while a missing or
            // non-numeric smscodelen or interval makes Integer.valueOf throw
            // NumberFormatException.
            final boolean smsSent = Boolean.valueOf((String) code.extras.get("has_send_sms"));
            final int smsCodeLength = Integer.valueOf((String) code.extras.get("smscodelen"));
            final int interval = Integer.valueOf((String) code.extras.get("interval"));
            // Copied into finals so the anonymous classes below can capture them.
            final ResultCode resultCode = code;
            final String msgText = msg;
            floater.dialog.showPwdKeyboard(new PayActionListener() {

                @Override
                public final void onAction(int eventType, View _v, Object... args) {
                    Boolean confirm = (Boolean) DensityUtil.findArg(args, Boolean.class);
                    // A true Boolean in the args shows the quit dialog; its runnable calls
                    // handlePayResponse again with this same response, which shows the keyboard
                    // once more.
                    if(confirm != null && confirm) {
                        floater.dialog.showQuitDialog(true, new Runnable() {

                            @Override
                            public final void run() {
                                handlePayResponse(floater, resultCode, orderId, msgText);
                            }
                        });
                    } else {
                        // Once the password is entered, the SMS countdown starts and the verify
                        // screen becomes pendingTask, so a later local error shows it again.
                        SmsCountdown.start(orderId, interval, msgText);
                        floater.pendingTask = new Runnable() {

                            @Override
                            public final void run() {
                                // The second argument is the inverse of has_send_sms.
                                floater.dialog.showSmsVerify(msgText, !smsSent, smsCodeLength);
                            }
                        };
                        floater.handler.post(floater.pendingTask);
                    }
                }
            });
        } else if(ResultCode.PAY_PWD_NEEDED == code) {
            floater.dialog.orderId = orderId;
            final ResultCode resultCode = code;
            final String msgText = msg;
            // Here the keyboard itself is the pending step, so a local error after submitPay shows
            // the keyboard again.
            floater.pendingTask = new Runnable() {

                @Override
                public final void run() {
                    floater.dialog.showPwdKeyboard(new PayActionListener() {

                        @Override
                        public final void onAction(int eventType, View _v, Object... args) {
                            Boolean confirm = (Boolean) DensityUtil.findArg(args, Boolean.class);
                            if(confirm != null && confirm) {
                                floater.dialog.showQuitDialog(true, new Runnable() {

                                    @Override
                                    public final void run() {
                                        handlePayResponse(floater, resultCode, orderId, msgText);
                                    }
                                });
                            } else {
                                floater.dialog.submitPay();
                            }
                        }
                    });
                }
            };
            floater.handler.post(floater.pendingTask);
        } else if(ResultCode.VERIFY_NEEDED == code) {
            floater.dialog.orderId = orderId;
            int smsCodeLength = Integer.valueOf((String) code.extras.get("smscodelen"));
            final boolean smsSent = Boolean.valueOf((String) code.extras.get("has_send_sms"));
            // The countdown starts at once, before the posted verify screen appears.
            SmsCountdown.start(orderId, Integer.valueOf((String) code.extras.get("interval")), msg);
            final String msgText = msg;
            final int smsCodeLen = smsCodeLength;
            floater.pendingTask = new Runnable() {

                @Override
                public final void run() {
                    floater.dialog.showSmsVerify(msgText, !smsSent, smsCodeLen);
                }
            };
            floater.handler.post(floater.pendingTask);
        } else if(ResultCode.VERIFY_DEATH == code || ResultCode.VERIFY_INCORRECT == code) {
            final String msgText = msg;
            floater.pendingTask = new Runnable() {

                @Override
                public final void run() {
                    // Expired or wrong codes reopen the verify screen with false and a length of
                    // -1 instead of values from the extras.
                    floater.dialog.showSmsVerify(msgText, false, -1);
                }
            };
            floater.handler.post(floater.pendingTask);
        } else if(ResultCode.SUCCESS == code || ResultCode.ONGOING == code) {
            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success", AgreementStore.encode(floater.activity));
            floater.pendingTask = null;
            floater.dialog.orderId = "";
            floater.showBankView();
            if(ResultCode.SUCCESS == code) {
                // getAmount() is in fen; it is shown in yuan with the fen kept, so 1999 shows as 19.99.
                floater.bankView.showResult(0, "支付成功", "成功支付 " + DensityUtil.toYuan(floater.dialog.getAmount()) + " 元。");
                floater.bankView.hideCloseButton();
                floater.bankView.scheduleAutoClose();
            } else {
                // Still uses the success state (0) for the panel, but the text says the result
                // query timed out.
                floater.bankView.showResult(0, "支付结果查询超时", "稍后请到游戏中查询到账情况，若未到账请联系客服：support@help.example。");
            }
            // Saves the raw amount in fen as a string, for example "1999".
            PayPreferences.saveAmount(floater.activity, String.valueOf(floater.dialog.getAmount()));
        } else if(ResultCode.ORDER_FAILURE == code) {
            if(TextUtils.isEmpty(msg)) {
                msg = "下单失败，请稍后重试~";
            }
            ToastUtil.show(floater.activity, TextUtils.isEmpty(msg) ? "下单失败，请稍后重试~" : msg, Toast.LENGTH_SHORT);
            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_fail", AgreementStore.encode(orderId + ":" + msg));
        } else {
            ResultCode resultcode = ResultCode.TOKEN_INVALID;
            floater.pendingTask = null;
            floater.dialog.orderId = "";
            floater.showBankView();
            if(TextUtils.isEmpty(msg)) {
                msg = "支付失败，请重试！";
            }
            floater.bankView.showResult(1, "支付失败", msg);
            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_fail", AgreementStore.encode(orderId + ":" + msg));
        }
    }

    /**
     * Built once and reused. It can be cancelled, but not by a touch outside. Its events come back
     * to this class's onAction.
     */
    final void showBankView() {
        if(bankView == null) {
            bankView = new BankQuickPayView(activity, intent,"BANK_QUICKPAY");
            bankView.buildFloat(payMode);
            bankView.hideHeaderViews();
            bankView.setCancelable(true);
            bankView.disableOutsideCancel();
            bankView.setCallback(this);
        }
        bankView.show(dialogHeight);
    }

    /**
     * Built once and not cancelable. payMode must be set before the first call, because buildFloat
     * reads it then.
     */
    public final void showDialog() {
        if(dialog == null) {
            dialog = new PayFloatView(activity, intent, payParams);
            dialog.buildFloat(payMode);
            dialog.setCancelable(false);
            dialog.resultFlag = true;
            dialog.disableOutsideCancel();
            dialog.setCallback(this);
        }
        dialog.show(dialogHeight);
    }

    @Override
    public final void onAction(int eventType, View _v, Object... args) {
        switch(eventType) {
            // Closes both floats, then either shows the quit dialog when the args hold true, or
            // hands resultCode to the activity callback and finishes the activity.
            case 65285: {
                if(dialog != null)
                    dialog.dismissSilently();
                if(bankView != null)
                    bankView.dismissSilently();
                if(!UserInfo.isLogin() && resultCode != 0) {
                    int code = resultCode;
                }
                // Only a true Boolean counts as confirm; a missing Boolean leads to the finishing
                // path.
                Boolean confirm = (Boolean) DensityUtil.findArg(args, Boolean.class);
                if(confirm != null && confirm) {
                    dialog.showQuitDialog(false, null);
                } else {
                    ((CallbackActivity) activity).execCallback(CallbackResult.fromCode(resultCode));
                    activity.finish();
                }
                break;
            }
            // Closes both floats and passes the pay float's amount on to the outer listener.
            case 65286: {
                if(dialog != null) {
                    dialog.dismissSilently();
                }
                if(bankView != null) {
                    bankView.dismissSilently();
                }
                if(listener != null) {
                    listener.onEvent(65286, null, dialog.getPayAmount());
                }
                break;
            }
            case 65294: {
                Boolean confirm = (Boolean) DensityUtil.findArg(args, Boolean.class);
                // For example, a true Boolean sends mode "2", and false or no Boolean sends "0".
                int mode = (confirm != null && confirm) ? 2 : 0;
                CallbackResult.sendMode(activity, intent, String.valueOf(mode));
                break;
            }
            case 65291: {
                // Hides the soft keyboard from the view's window before the float goes away.
                if(_v != null) {
                    InputMethodManager im = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(_v.getWindowToken(), 0);
                }
                dialog.dismissSilently();
                // The order id comes from the args; it is null when they hold no String.
                final String orderId = (String) DensityUtil.findArg(args, String.class);
                // Integer division drops the fen: 1999 fen gives 19.
                this.amount = dialog.getAmount() / 100L;
                PayDelegate.INSTANCE.pay(activity, intent, payParams, dialog.getParams(orderId), new PayDelegate.PayListener() {

                    @Override
                    public final void onStart() {
                        // The loading dialog covers the request; onResult dismisses it before any
                        // next screen opens.
                        LoadingDialog.INSTANCE.show(activity, StringResolver.resolve(StringKey.pay_on_going));
                    }

                    @Override
                    public final void onResult(ResultCode code, String orderId, String msg) {
                        LoadingDialog.INSTANCE.dismiss();
                        handlePayResponse(PayFloater.this, code, orderId, msg);
                    }
                }, orderId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The listener that the amount event at 65286 is forwarded to.
     */
    public final void setListener(PayActionListener _l) {
        listener = _l;
    }
}
