/*
 * Routes a payment request to one of several server flows, chosen by the request's bank code, and
 * reports each outcome to a PayListener as a ResultCode plus an order id and a message. pay first
 * stores its arguments on the single enum instance and calls onStart, then starts an async task
 * whose callback maps transport errors, null results and server codes onto ResultCode values. Two
 * flows run in two rounds: a first call creates an order and may ask the caller for a password or
 * SMS code, and a later call with do_pay_confirm as the first extra argument submits the
 * confirmation. Successful confirmations pass through a card-binding call before the final result,
 * and the SMS flow polls the order status.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayChecker;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayLauncher;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayTask;
import com.qihoo.gamecenter.sdk.pay.e.PayInfoProvider;
import com.qihoo.gamecenter.sdk.pay.card.BindCardService;
import com.qihoo.gamecenter.sdk.pay.h.WalletPay;
import com.qihoo.gamecenter.sdk.pay.i.SmsPayData;
import com.qihoo.gamecenter.sdk.pay.j.CardOrderTask;
import com.qihoo.gamecenter.sdk.pay.j.Mo9OrderTask;
import com.qihoo.gamecenter.sdk.pay.j.Mo9PayTask;
import com.qihoo.gamecenter.sdk.pay.j.OrderTask;
import com.qihoo.gamecenter.sdk.pay.j.PayStatusQuery;
import com.qihoo.gamecenter.sdk.pay.j.QuickPayTask;
import com.qihoo.gamecenter.sdk.pay.j.SmsTask;
import com.qihoo.gamecenter.sdk.pay.j.WalletPayRequest;
import com.qihoo.gamecenter.sdk.pay.utils.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.k.StatTokenBuilder;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Single-constant enum, so every pay call shares one delegate. Each call overwrites these four
 * fields, and the callbacks below use the values captured by the pay call that created them.
 */
public enum PayDelegate {
    INSTANCE;

    /**
     * Only the one-argument submitConfirm reads these fields back; every pay branch works from
     * final local copies taken at the start of the call.
     */
    Context context;
    Intent intent;
    QiHooPayType request;
    PayListener listener;
    
    /**
     * Callback base for every flow. Its methods have empty bodies, so a subclass overrides only
     * what it needs. onStart runs synchronously inside pay before any task starts, and onResult is
     * the outcome channel used by all branches in this file.
     */
    public abstract static class PayListener {
        public void onStart() {
        }

        public void onResult(ResultCode resultCode, String orderId, String postMsg) {
        }
        
        public void onStatus(boolean isOnline, String token) {
        }
    }
    
    /**
     * LOCERROR marks a non-zero transport code from a task. ONGOING marks a payment whose final
     * state this code could not confirm. The PWD and VERIFY values tell the caller which input the
     * second round needs.
     */
    public static enum ResultCode {
        SUCCESS, FAILURE, ORDER_FAILURE, ONGOING, VERIFY_NEEDED, VERIFY_DEATH, VERIFY_INCORRECT, VERIFY_NO_RETRY, LOCERROR, NOT_CREDIT_CARD,

        PAY_PWD_NEEDED, PWD_AND_SMS_NEEDED, SMS_VERIFY_SENDED, TOKEN_INVALID;
        
        /**
         * The field lives on the enum constant itself, so every holder of that constant sees the
         * same map. The branches here assign a fresh HashMap before each report, which replaces
         * whatever an earlier report left behind.
         */
        public Map extras;
    }
    
    /**
     * Confirms with whatever the most recent pay call stored in the fields. pay calls it only in
     * the do_pay_confirm branch, right after those fields were set.
     */
    private void submitConfirm(String[] arguments) {
        submitConfirm(context, intent, request, listener, arguments);
    }

    /**
     * Runs OrderTask with the given arguments and maps its outcome. A non-zero transport code
     * shows a toast and reports LOCERROR with the error text. A null result reports FAILURE with
     * the fixed retry message. Server code 0 starts card binding, and any other code fails.
     */
    private void submitConfirm(final Context context, final Intent intent, final QiHooPayType request, final PayListener listener, String[] arguments) {
        new OrderTask(context, intent, new AsyncCallback.Callback() {
            @Override
            public void onResult(int code, String errorMsg, Object data) {
                OrderTask.Result result = (OrderTask.Result) data;
                if (code != 0) {
                    ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                    listener.onResult(ResultCode.LOCERROR, "", errorMsg);
                    return;
                }
                if (result == null) {
                    listener.onResult(ResultCode.FAILURE, "", "支付失败，请重试！");
                    return;
                }
                boolean success = (result.code == 0);
                if (success) {
                    // The final result waits for the bind call. The bind code decides the
                    // ResultCode, and the bind message, not the order's, is passed on, together
                    // with the order id from this result.
                    BindCardService.bind(context, UserInfo.getUserId(), result.orderId,
                            intent.getStringExtra("access_token"),
                            new BindCardService.Callback() {
                                @Override
                                public void onResult(int code, String msg) {
                                    ResultCode resultCode;
                                    // Example: bind code 2 falls to the last branch and gives
                                    // ONGOING, but it still saves the bank code, as code 0 does.
                                    // Only code 1 skips saving the preference.
                                    if (code == 1) {
                                        resultCode = ResultCode.FAILURE;
                                    } else if (code == 0) { // bound success
                                        resultCode = ResultCode.SUCCESS;
                                        PayPreferences.save(context, request.bankCode);
                                    } else {
                                        resultCode = ResultCode.ONGOING;
                                        PayPreferences.save(context, request.bankCode);
                                    }
                                    listener.onResult(resultCode, result.orderId, msg);
                                }
                            }
                            );
                } else {
                    // Only these two server codes become VERIFY_INCORRECT. Every other non-zero
                    // code is a plain FAILURE. Both cases carry the server's order id and message.
                    boolean isInvalidVerify = (result.code == 600116 || result.code == 600122);
                    if (isInvalidVerify) {
                        listener.onResult(ResultCode.VERIFY_INCORRECT, result.orderId, result.message);
                    } else {
                    	listener.onResult(ResultCode.FAILURE, result.orderId, result.message); 
                    }
                }
                
            }
        }).execute(arguments);
    }
    
    /**
     * Entry point for every flow. The fields are assigned before the null check, so a null
     * listener still replaces the stored values before the exception is thrown. args holds
     * optional flags read by position, and arguments is handed to the chosen task as it is.
     */
    public final void pay(Context payContext, Intent payIntent, QiHooPayType requst, String[] arguments, PayListener payListener, String...args) {
        this.intent = payIntent;
        this.context = payContext;
        this.request = requst;
        this.listener = payListener;
        if (this.listener == null) {
            throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
        }
        // onStart fires once per call, before the bank code is examined. It fires even for a code
        // that matches no branch, and such a code gets no further callback from this method.
        this.listener.onStart();
        final Context context = payContext;
        final Intent intent = payIntent;
        final QiHooPayType request = requst;
        final PayListener listener = payListener;
        String bankCode = request.bankCode;
        // Each bank code is compared case-insensitively with the literal on the left, so a null
        // bank code matches nothing instead of throwing.
        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            // The first extra argument, as read by getArg, picks the round. Any value other than
            // do_pay_confirm starts a new order.
            String opt = DensityUtil.getArg(0, args);
            if ("do_pay_confirm".equalsIgnoreCase(opt)) { // to sumit pay confirm
                submitConfirm(arguments);
            } else {
                // The callback's second parameter carries the error text when the transport fails,
                // so LOCERROR passes it on as the message.
                new QuickPayTask(this.context, new AsyncCallback.Callback() { // get order
                    @Override
                    public void onResult(int http, String orderId, Object data) {
                        QuickPayTask.Result result = (QuickPayTask.Result) data;
                        if (http != 0) {
                            ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                            listener.onResult(ResultCode.LOCERROR, "", orderId);
                        } else if (result == null) {
                            listener.onResult(ResultCode.FAILURE, "", "支付失败，请重试！");
                        } else if (result.isSuccess()) {
                            // Example: verifyFlag 1, payPwdFlag 0 and smsVerifyFlag 1 give
                            // VERIFY_NEEDED, and both flags non-zero give PWD_AND_SMS_NEEDED. With
                            // verifyFlag 0, or with both flags 0, no input is requested and the
                            // order is confirmed at once with empty second and third arguments.
                            boolean needPayPwd = result.payPwdFlag != 0; // 是否需要支付密码
                            boolean isNeedSmsVerify = result.smsVerifyFlag != 0; // 是否需要发送验证码
                            if (result.verifyFlag != 0 && (isNeedSmsVerify || needPayPwd)) {
                                boolean hasSendSmsVerify = result.hasSendSmsVerify(); // 是否已发送验证码
                                ResultCode rst = ResultCode.FAILURE;
                                if (needPayPwd && isNeedSmsVerify) {
                                    rst = ResultCode.PWD_AND_SMS_NEEDED; // 支付密码和短信验证码都需要
                                } else if (needPayPwd) {
                                    rst = ResultCode.PAY_PWD_NEEDED;
                                } else if (isNeedSmsVerify) {
                                    rst = ResultCode.VERIFY_NEEDED;
                                }
                                int smsCodeLen = result.smsCodeLen;// 短信验证码长度
                                String channelType = result.channelType;
                                String interval = String.valueOf(result.interval);// CD时间
                                // All four extras are stored as strings. The send flag, code
                                // length and interval go through String.valueOf, so a caller reads
                                // them back as text.
                                rst.extras = new HashMap();
                                rst.extras.put("has_send_sms", String.valueOf(hasSendSmsVerify));
                                rst.extras.put("smscodelen", String.valueOf(smsCodeLen));
                                rst.extras.put("channel_type", channelType);
                                rst.extras.put("interval", interval);
                                listener.onResult(rst, result.orderId, result.message);
                            } else {
                                // 不需要验证，则直接走到支付接口
                                submitConfirm(context, intent, request, listener, new String[] { result.orderId, "", "" });

                            }
                        } else {
                            // A non-success result fails with the server's order id and message.
                            // The second round is never started in this case.
                            listener.onResult(ResultCode.FAILURE, result.orderId, result.message);
                        }
                    }
                }, this.intent).execute(arguments);
            }
        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            // Casts the context to Activity, so this branch needs an Activity context. Any other
            // Context throws ClassCastException here, after onStart has already fired.
            AlipayLauncher launcher = new AlipayLauncher();
            Activity activity = (Activity) context;
            String url = "https://pay.example/internal/mobile_pay.json?";
            StringBuilder builder = new StringBuilder(url);
            // A TreeMap keeps its keys in ascending order, so buildQuery always gets the
            // parameters in the same sorted order together with the sign key, whatever order the
            // puts use.
            TreeMap<String, String> map = new TreeMap<String, String>();
            Intent it_intent = intent;
            // Several request keys differ from the intent extra names they come from, for example
            // amount from pay_amount and app_uid from app_user_id.
            map.put("access_token", it_intent.getStringExtra("access_token"));
            map.put("amount", it_intent.getStringExtra("pay_amount"));
            map.put("app_ext1", it_intent.getStringExtra("app_ext_1"));
            map.put("app_ext2", it_intent.getStringExtra("app_ext_2"));
            map.put("app_key", DensityUtil.getAppKey(context));
            map.put("app_order_id", it_intent.getStringExtra("app_order_id"));
            map.put("app_uid", it_intent.getStringExtra("app_user_id"));
            map.put("app_uname", it_intent.getStringExtra("app_user_name"));
            map.put("bank_code", it_intent.getStringExtra("bank_code"));

            map.put("pay_mode", "21");
            map.put("notify_uri", it_intent.getStringExtra("notify_uri"));
            String return_uri = it_intent.getStringExtra("return_uri");
            // return_uri, quick_info and risk_control are added only when non-empty, so a missing
            // one leaves no key in the query. The other extras are put even when absent from the
            // intent.
            if (!TextUtils.isEmpty(return_uri)) {
                map.put("return_uri", return_uri);
            }
            // platform_id
            map.put("platform_id", "2");
            map.put("product_id", it_intent.getStringExtra("product_id"));
            map.put("product_name", it_intent.getStringExtra("product_name"));
            map.put("sign_type", "md5");
            map.put("user_id", it_intent.getStringExtra("qihoo_user_id"));
            // src
            map.put("src", DensityUtil.getSrc(context));
            // sign_attr
            map.put("sign_attr", "1");
            map.put("ret_orderid", "1");

            // quick_info
            String quick_info = PayInfoProvider.getQuickInfo(context);
            if (!TextUtils.isEmpty(quick_info)) {
                map.put("quick_info", quick_info);
            }
            String risk_control = PayInfoProvider.getRiskControl(context);
            if (!TextUtils.isEmpty(risk_control)) {
                map.put("risk_control", risk_control);
            }
            // add stat token
            map.put("st", StatTokenBuilder.build("1"));
            //sort and gen signature
            String signkey = DensityUtil.getSignKey(context);
            String sort = DensityUtil.buildQuery(map, signkey);
            builder.append(sort);
            // The base address followed directly by the sorted, signed query that buildQuery
            // produced.
            String real_url = builder.toString();
            PayListener payCallback = listener;
            launcher.activity = activity;
            launcher.listener = payCallback;
            // The checker and the launcher both hold the caller's listener. The task receives the
            // launcher's ResultHandler and the checker, so results come back through them.
            AlipayChecker checker = new AlipayChecker(launcher.activity, payCallback);
            // 支付宝不可用时只上报统计
            if (!checker.isAvailable()) {
                QHStatDo.event("360sdk_alipay_fail", AgreementStore.wrap("支付宝安装错误"));
            } else {
                new AlipayTask(launcher.activity, launcher.new ResultHandler(), checker).execute(new String[] { real_url });
            }
        } else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            // JCARD and MOBILE_CARD share this order task and its result mapping.
            new CardOrderTask(this.context, new AsyncCallback.Callback() {
                @Override
                public void onResult(int http, String orderId, Object data) {
                    CardOrderTask.Result result = (CardOrderTask.Result) data;
                    if (http != 0) {
                        ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                        listener.onResult(ResultCode.LOCERROR, "", orderId);
                    } else if (result == null) {
                        listener.onResult(ResultCode.FAILURE, "", "支付失败，请重试！");

                    } else if (result.isSuccess()) {
                        // A successful card order is reported as ONGOING, not SUCCESS. The
                        // statistics event is chosen from the captured request's bank code.
                        listener.onResult(ResultCode.ONGOING, result.orderId(), result.message());
                        if ("JCARD".equalsIgnoreCase(request.bankCode)) {
                            QHStatDo.event("360sdk_jcard_order_commit", null);
                        } else {
                            QHStatDo.event("360sdk_mobile_card_order_commit", null);
                        }
                    } else {
                        ResultCode resultCode = ResultCode.FAILURE;
                        // Example: code 400 or 4009909 gives ORDER_FAILURE, and any other failing
                        // code gives FAILURE. An empty server message is replaced by the fixed
                        // retry text, and the order id is always empty here.
                        if (result.code() == 400 || result.code() == 4009909) {
                            resultCode = ResultCode.ORDER_FAILURE;
                        }
                        String message = result.message();
                        listener.onResult(resultCode, "", TextUtils.isEmpty(message) ? "支付失败，请重试！" : message);
                    }
                }
            }, this.intent).execute(arguments);
        } else if ("SMS".equalsIgnoreCase(bankCode)) {
            // Built from the intent's extras before the task runs. Its SMS code is the only task
            // argument, so this branch does not use the caller's arguments array.
            final SmsPayData param = new SmsPayData(this.intent.getExtras());
            new SmsTask(this.context, new AsyncCallback.Callback() {
                @Override
                public void onResult(int http, String orderId, Object data) {
                    SmsTask.Result result = (SmsTask.Result) data;
                    if (http != 0) {
                        ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                        listener.onResult(ResultCode.LOCERROR, "", orderId);
                    } else if (result == null) {
                        listener.onResult(ResultCode.FAILURE, "", "支付失败，请重试！");
                    } else if (result.isSuccess()) {
                        param.token = result.token;
                        param.reset();

                        String OrderId = result.orderId;
                        // 直接查询订单状态
                        AsyncCallback.Callback callback = new AsyncCallback.Callback() {
                            // The counter lives in this one callback object, which passes itself
                            // to each new query, so the count carries over from one poll to the
                            // next.
                            private int retryCount = 0;

                            @Override
                            public void onResult(int http, String errorMsg, Object data) {
                                PayStatusQuery.Result result = (PayStatusQuery.Result) data;
                                // Every response is counted, including failures. Example: status
                                // 11 on responses 1 to 4 starts another query each time. On
                                // response 5, retryCount is 5 and ONGOING is reported, so at most
                                // five queries run.
                                retryCount++;
                                // A transport error or a null result ends polling at once with
                                // ONGOING rather than FAILURE. It passes the error text as the
                                // message.
                                if (http != 0 || result == null) { // 网络异常
                                    report(ResultCode.ONGOING, OrderId, errorMsg);
                                    return;
                                }
                                int payStatus = result.status;
                                String description = result.message;
                                if (result.code == 0) {
                                    // Mapping for status values: 0 gives SUCCESS, 11 polls again,
                                    // 22 gives ONGOING, and any other status gives FAILURE. Each
                                    // case carries the server's description.
                                    switch (payStatus) {
                                    case 0: // 支付完成
                                        report(ResultCode.SUCCESS, OrderId, description);
                                        break;
                                    case 11: // 未支付
                                        if (retryCount < 5) {
                                            new PayStatusQuery(context, this).execute(UserInfo.getUserId(), OrderId);
                                        } else {
                                            report(ResultCode.ONGOING, OrderId, description);
                                        }
                                        break;
                                    case 22: // 支付中
                                        report(ResultCode.ONGOING, OrderId, description);
                                        break;
                                    default: // 支付失败
                                        report(ResultCode.FAILURE, OrderId, description);
                                        break;
                                    }
                                } else { // 请求异常
                                    // A non-zero response code also ends polling as ONGOING, not
                                    // FAILURE.
                                    report(ResultCode.ONGOING, OrderId, description);
                                }
                            }

                            private void report(ResultCode resultCode, String orderId, String postMsg) {
                                listener.onResult(resultCode, orderId, postMsg);
                            }
                        };
                        new PayStatusQuery(context, callback).execute(UserInfo.getUserId(), OrderId);
                    } else {
                        listener.onResult(ResultCode.FAILURE, result.orderId, result.message);
                    }
                }
            }, this.intent).execute(new String[] { param.getSmsCode() });
        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            // Needs an Activity context for the cast. The wallet object holds the listener, and
            // its ResultHandler receives the request's reply, so outcomes reach the listener from
            // there rather than from this method.
            WalletPay wp = new WalletPay((Activity) this.context, this.intent, listener);
            new WalletPayRequest(wp.intent, wp.activity).send(wp.new ResultHandler());
        } else if ("CREDIT_MO9".equalsIgnoreCase(bankCode)) {
            // Uses the same two-round split as BANK_QUICKPAY: do_pay_confirm submits the payment,
            // and anything else creates the order.
            String opt = DensityUtil.getArg(0, args);
            if ("do_pay_confirm".equalsIgnoreCase(opt)) { // to sumit pay confirm
                new Mo9PayTask(this.context, new AsyncCallback.Callback() {
                    @Override
                    public void onResult(int httpStatus, String errorMsg, Object data) {
                        Mo9PayTask.Result result = (Mo9PayTask.Result) data;
                        // Every failing path in this callback also records the 360sdk_mo9_pay_fail
                        // event with the message that was reported.
                        if (httpStatus != 0) {
                            ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                            listener.onResult(ResultCode.LOCERROR, "", errorMsg);
                            QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap(errorMsg));
                        } else if (result == null) {
                            listener.onResult(ResultCode.FAILURE, "", "支付失败，请重试！");
                            QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap("支付失败，请重试！"));
                        } else {
                            String msg = result.message;
                            boolean success = (result.code == 0);
                            if (success) {
                                // mo9 绑卡
                                BindCardService.bind(context, UserInfo.getUserId(), result.orderId,
                                        intent.getStringExtra("access_token"), new BindCardService.Callback() {
                                            @Override
                                            public void onResult(int code, String msg) {
                                                ResultCode resultCode;
                                                if (code == 1) {
                                                    resultCode = ResultCode.FAILURE;
                                                    QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap(result.message));
                                                } else if (code == 0) { // bound success
                                                    resultCode = ResultCode.SUCCESS;
                                                    PayPreferences.save(context, request.bankCode);
                                                    QHStatDo.event("360sdk_mo9_pay_success", AgreementStore.wrapContext(context));
                                                } else {
                                                    resultCode = ResultCode.ONGOING;
                                                    PayPreferences.save(context, request.bankCode);
                                                }
                                                listener.onResult(resultCode, result.orderId, msg);
                                            }
                                        });
                            } else {
                                ResultCode resultCode = ResultCode.FAILURE;
                                // Only code 701302 maps to VERIFY_INCORRECT. On this path the
                                // order id sent is empty even though a result exists.
                                if (701302 == result.code) {
                                    resultCode = ResultCode.VERIFY_INCORRECT;
                                }
                                QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap(msg));
                                listener.onResult(resultCode, "", TextUtils.isEmpty(msg) ? "支付失败，请重试！" : msg);
                            }

                        }
                    }
                }).execute(arguments);
            } else {
                // get order
                new Mo9OrderTask(this.context, new AsyncCallback.Callback() {
                    @Override
                    public void onResult(int httpStatus, String orderId, Object data) {
                        Mo9OrderTask.Result result = (Mo9OrderTask.Result) data;
                        if (httpStatus != 0) {
                            ToastUtil.show(context, StringResolver.resolve(StringResolver.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                            listener.onResult(ResultCode.LOCERROR, "", orderId);
                            QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap(orderId));
                        } else {
                            // A null result counts as an order failure here, not the generic
                            // FAILURE the other flows use, and it comes with its own fixed
                            // message.
                            if (result == null) {
                                QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap("下单失败，请重试"));
                                listener.onResult(ResultCode.ORDER_FAILURE, "", "下单失败，请重试");
                            } else {
                                boolean orderSuccess = (result.code == 0);
                                if (orderSuccess) {
                                    // A successful order always asks for verification.
                                    // result.extra is passed as the second onResult argument, and
                                    // innertradecode and interval go into the shared extras map.
                                    ResultCode rst = ResultCode.VERIFY_NEEDED;
                                    rst.extras = new HashMap();
                                    rst.extras.put("innertradecode", result.innerTradeCode);
                                    rst.extras.put("interval", String.valueOf(result.interval));
                                    listener.onResult(rst, result.extra, result.message);
                                } else {
                                    String msg = result.message;
                                    // A failed order reports ORDER_FAILURE with an empty order id.
                                    // An empty server message falls back to the fixed
                                    // order-failure text, while the statistics event records the
                                    // raw message.
                                    listener.onResult(ResultCode.ORDER_FAILURE, "", TextUtils.isEmpty(msg) ? "下单失败，请重试" : msg);
                                    QHStatDo.event("360sdk_mo9_pay_fail", AgreementStore.wrap(msg));
                                }
                            }
                        }
                    }
                }, this.intent).execute(arguments);
            }
        }
    }
}
