/*
 * Shows the balance row at the top of the pay screen: a label, a spinning loading icon, the amount
 * and a refresh button, with an optional divider beneath. load sets the pay type and runs the
 * first query once. queryCoinBalance and queryMo9Balance each stop the task held in queryTask,
 * show the spinner and run a background task with the user id and token from the launch intent.
 * The result goes into balanceCents and the balance text. balanceCents holds -999999999 whenever
 * no balance is known, which hasBalance and the failure text both test, and a QueryListener, if
 * set, hears before each query starts and after each result.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.j.CoinBalanceTask;
import com.qihoo.gamecenter.sdk.pay.tasks.CreditBalanceTask;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

/**
 * 充值中心头部余额显示布局
 */
public class PayHeaderBalanceView extends LinearLayout {
    private TextView balanceLabelView;
    private TextView balanceView;
    private ImageView loadingIcon; // 加载中显示的动画Icon
    private PayResources resHelper;
    private Activity activity;
    private Button refreshButton;
    /**
     * Chooses which query the refresh button runs and whether a result may update the display;
     * compared case-insensitively with "360bi" and "CREDIT_MO9".
     */
    private String payType;
    /**
     * Must not be null once a query runs, because both queries read its "qihoo_user_id" and
     * "access_token" extras when they execute.
     */
    private Intent payIntent; // 启动参数

    // 余额
    private long balanceCents = -999999999;
    /**
     * Changed only by a successful "CREDIT_MO9" query: null when the response id is empty or the
     * text "NULL" in any case, otherwise the response value; coin queries leave it as it was.
     */
    private String balanceId;
    private String mo9InputPhoneNum; // Mo9充值时用户输入的手机号码
    // 是否已查询过余额
    private boolean balanceQueried = false;
    private QueryListener queryListener;
    /**
     * Shared by both query kinds, so starting either one stops whichever query is still running.
     */
    private AsyncTask queryTask;

    /**
     * Reached only through the public constructor, which builds the child views after this super
     * call.
     */
    private PayHeaderBalanceView(Context context) {
        super(context);
    }

    /**
     * Builds a 28dp row with the label at the left, the loading icon and the balance both placed
     * right of the label (they take turns being visible) and the refresh button at the right edge.
     * Icon, balance and button start hidden until a query shows them. A 1dp divider with a 10dp
     * top margin goes beneath unless hideDivider is true.
     */
    public PayHeaderBalanceView(Activity _activity, Intent intent, boolean hideDivider) {
        this(_activity);
        payIntent = intent;
        this.activity = _activity;
        resHelper = PayResources.getInstance(activity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(activity, 5), 0, 0);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 28)));
        addView(layout);

        // balance label
        RelativeLayout.LayoutParams balanceLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        balanceLabelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        balanceLabelView = new TextView(activity);
        balanceLabelView.setLayoutParams(balanceLabelParams);
        // The icon and balance rules below anchor RIGHT_OF this ordinal, so all three must use the
        // same id.
        balanceLabelView.setId(PayViewId.QIB_LABEL_ID.ordinal());
        balanceLabelView.setText(StringResolver.getString(StringKey.qib_balance_label));
        balanceLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3f));
        balanceLabelView.setTextColor(0xff4b4b4b);
        layout.addView(balanceLabelView);

        // loadingIcon
        RelativeLayout.LayoutParams loadingIconParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, 25),
                DensityUtil.dip2px(activity, 25));
        loadingIconParams.rightMargin = DensityUtil.dip2px(activity, 8);
        loadingIconParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        loadingIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        loadingIcon = new ImageView(activity);
        loadingIcon.setLayoutParams(loadingIconParams);
        loadingIcon.setVisibility(GONE);
        layout.addView(loadingIcon);

        // balance
        RelativeLayout.LayoutParams balanceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceParams.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), 0);
        balanceParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.QIB_LABEL_ID.ordinal());
        balanceParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        balanceView = new TextView(activity);
        balanceView.setLayoutParams(balanceParams);
        balanceView.setVisibility(GONE);
        balanceView.setId(PayViewId.QIB_BALANCE_ID.ordinal());
        balanceView.setText("0" + StringResolver.getString(StringKey.coin));
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3f));
        balanceView.setTextColor(0xffee720e);
        layout.addView(balanceView);


        // refreshButton
        RelativeLayout.LayoutParams refreshButtonParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(activity, 48), DensityUtil.dip2px(activity, 28));
        refreshButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        refreshButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        refreshButton = new Button(activity);
        refreshButton.setLayoutParams(refreshButtonParams);
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleTextSize(activity, 13.3f));
        refreshButton.setTextColor(0xff786e50);
        refreshButton.setText(StringResolver.getString(StringKey.refresh));
        refreshButton.setVisibility(GONE);
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reruns the query for the current pay type as a non-first query, so
                // success is toasted; for any other pay type the click does nothing.
                if ("360bi".equalsIgnoreCase(payType)) {
                    refreshCoinBalance();
                } else if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
                    queryMo9Balance(false);
                }
            }
        });
        PayResources.setBackground(refreshButton, 0xc0000055, 0xc0000056, 0xc0000054);
        layout.addView(refreshButton);

        if (!hideDivider) {
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1));
            dividerParams.topMargin = DensityUtil.dip2px(activity, 10);
            View divider = new View(activity);
            divider.setLayoutParams(dividerParams);
            PayResources.setBackground(divider);
            addView(divider);
        }
    }

    /**
     * 显示"加载中..."UI
     */
    private void showLoading() {
        // The balance goes INVISIBLE rather than GONE, so it keeps its slot beside the label where
        // the spinner now shows. The refresh button is shown but disabled and greyed until
        // showBalance enables it again.
        PayResources.setBackground(loadingIcon, 0x40000060);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A repeat count of -1 spins forever, one full turn per second at constant speed, until
        // showBalance or showMessage calls clearAnimation.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(rotateAnimation);
        balanceView.setVisibility(INVISIBLE);
        refreshButton.setVisibility(VISIBLE);
        refreshButton.setEnabled(false);
        refreshButton.setTextColor(0xff999999);
        loadingIcon.setVisibility(VISIBLE);
    }

    /**
     * Leaves only the label, now holding the message; nothing here restores the label text, so
     * setBalanceLable is needed to go back to the balance view.
     */
    public final void showMessage(String text) {
        balanceLabelView.setText(text);
        loadingIcon.setVisibility(GONE);
        loadingIcon.clearAnimation();
        balanceView.setVisibility(GONE);
        refreshButton.setVisibility(GONE);
    }

    public final void queryMo9Balance(final boolean isFirstQuery) {
        // Asks the previous query of either kind to stop before this one takes its place in
        // queryTask.
        if (null != queryTask) {
            queryTask.cancel(true);
        }
        // Reset first so hasBalance and getBalanceCents report no balance while this query is in
        // flight.
        balanceCents = -999999999;
        // The spinner shows only when the credit type is selected, but the query runs for any
        // type.
        if (!TextUtils.isEmpty(payType) && "CREDIT_MO9".equalsIgnoreCase(payType)) {
            showLoading();
        }
        if (null != queryListener) {
            queryListener.onBeforeQuery();
        }
        // mo9InputPhoneNum is passed as the third task argument, so setMo9InputPhoneNum has to run
        // before this query for the number to be sent.
        queryTask = new CreditBalanceTask(activity, new AsyncCallback.ResultCallback() {
            @Override
            public void onResult(int status, String message, Object response) {
                CreditBalanceTask.Result result = (CreditBalanceTask.Result) response;
                String fullcutId = "";
                // Each outcome starts from the no-balance value, so every failure path below
                // leaves hasBalance false.
                balanceCents = -999999999;
                if (status != 0) { // 网络请求失败
                    ToastUtil.show(getContext(), StringResolver.getString(StringKey.network_not_connected), Toast.LENGTH_SHORT);
                } else {
                    if (result == null) {// 无响应，非法请求
                        Logger.log("PayModule.", "RefreshBalance", "Mo9信用余额查询失败, HttpResp is null!");
                        ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_fail), Toast.LENGTH_SHORT);
                    } else {
                        if (result.isSuccess()) {
                            // Example: balance "12" and redBag "3" give 15, stored as 1500 cents
                            // and shown as 15 with the yuan suffix. A redBag of zero or less is
                            // not added. With empty balance text the no-balance value stays, even
                            // when redBag is positive.
                            long balanceDigits = DensityUtil.parseLong(result.balance);
                            long redBagDigits = DensityUtil.parseLong(result.redBag);
                            if (redBagDigits > 0) {
                                balanceDigits = balanceDigits + redBagDigits;
                            }
                            if (!TextUtils.isEmpty(result.balance)) {
                                balanceCents = 100 * balanceDigits;
                            }
                            fullcutId = result.fullcutId;
                            // An empty fullcutId leaves the PayConfig value unchanged, but the
                            // listener still receives the empty string.
                            if (!TextUtils.isEmpty(fullcutId)) {
                                PayConfig.setFullcutId(fullcutId);
                            }
                            String balanceId = result.balanceId; // balanceId字段
                            if (TextUtils.isEmpty(balanceId) || "NULL".equalsIgnoreCase(balanceId)) {
                                PayHeaderBalanceView.this.balanceId = null;
                            } else {
                                PayHeaderBalanceView.this.balanceId = balanceId;
                            }
                            // First queries started by load succeed silently; only refreshes toast
                            // success.
                            if (!isFirstQuery) {
                                ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_success), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Logger.log("PayModule.", "RefreshBalance", "Mo9信用余额查询失败, ErrCode: " + result.errorCode);
                            ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }
                // The display changes only if the pay type still matches when the result arrives,
                // so switching types mid-query leaves the other type's display alone. The listener
                // below is told either way.
                if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
                    balanceView.setText(balanceCents == -999999999 ? "余额查询失败" : (balanceCents / 100)
                            + StringResolver.getString(StringKey.yuan));
                    showBalance();
                    refreshButton.setVisibility(View.VISIBLE);
                }
                if (null != queryListener) {
                    // fullcutId goes as the single extra argument; the coin query passes none.
                    queryListener.onBalanceResult("CREDIT_MO9", balanceCents,
                            fullcutId);
                }
            }
        }).execute(
                payIntent.getStringExtra("qihoo_user_id"),
                payIntent.getStringExtra("access_token"),
                mo9InputPhoneNum);
    }

    public final boolean isLoading() {
        // True exactly while the spinner from showLoading is visible; showBalance and showMessage
        // hide it.
        return loadingIcon != null && loadingIcon.getVisibility() == VISIBLE;
    }

    /**
     * Ends the loading state but does not make the refresh button visible; the query callbacks do
     * that right after.
     */
    public final void showBalance() {
        loadingIcon.setVisibility(GONE);
        balanceView.setVisibility(VISIBLE);
        refreshButton.setEnabled(true);
        refreshButton.setTextColor(0xff786e50);
        loadingIcon.clearAnimation();
    }

    /**
     * Queries only on the first call. balanceQueried becomes true even when payType matches
     * neither type, so later calls never query again and the refresh button is the way to requery.
     */
    public final void load(String payType) {
        setPayType(payType);
        setVisibility(VISIBLE);
        if (!balanceQueried) {
            if ("360bi".equalsIgnoreCase(payType)) {
                queryCoinBalance(true);
            } else if ("CREDIT_MO9".equalsIgnoreCase(payType)) {
                queryMo9Balance(true);
            }
        }
        balanceQueried = true;
    }

    public final void queryCoinBalance(final boolean isFirstQuery) {
        if (null != queryTask) {
            queryTask.cancel(true);
        }
        balanceCents = -999999999;
        if (!TextUtils.isEmpty(payType) && "360bi".equalsIgnoreCase(payType)) {
            showLoading();
        }
        if (null != queryListener) {
            queryListener.onBeforeQuery();
        }
        queryTask = new CoinBalanceTask(activity, new AsyncCallback.ResultCallback() {
            @Override
            public void onResult(int status, String message, Object response) {
                CoinBalanceTask.Result result = (CoinBalanceTask.Result) response;
                balanceCents = -999999999;
                if (status != 0) { // 网络请求失败
                    ToastUtil.show(getContext(), StringResolver.getString(StringKey.network_not_connected), Toast.LENGTH_SHORT);
                } else {
                    if (result == null) {// 无响应，非法请求
                        Logger.log("PayModule.", "RefreshBalance", "360币余额查询失败, HttpResp is null!");
                        ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_fail), Toast.LENGTH_SHORT);
                    } else {
                        // Success means errorCode 0. The balance arrives in whole coins and is
                        // scaled to cents only when it differs from the no-balance value; e.g. 7
                        // becomes 700 and shows as 7 with the coin suffix.
                        if (result.errorCode == 0) {
                            balanceCents = result.balance;
                            if (hasBalance()) {
                                // 换算为分
                                balanceCents = 100 * balanceCents;
                            }
                            if (!isFirstQuery) {
                                ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_success), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Logger.log("PayModule.", "RefreshBalance", "360币余额查询失败, ErrCode: " + result.errorCode);
                            ToastUtil.show(activity, StringResolver.getString(StringKey.qib_query_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }
                if ("360bi".equalsIgnoreCase(payType)) {
                    balanceView.setText(balanceCents == -999999999 ? "余额查询失败" : (balanceCents / 100)
                            + StringResolver.getString(StringKey.coin));
                    showBalance();
                    refreshButton.setVisibility(View.VISIBLE);
                }
                if (null != queryListener) {
                    queryListener.onBalanceResult("360bi", balanceCents);
                }
            }
        }).execute(
                payIntent.getStringExtra("qihoo_user_id"),
                payIntent.getStringExtra("access_token"));
    }

    /**
     * @deprecated 方法过期
     */
    @Deprecated
    public final void refreshCoinBalance() {
        // Runs as a non-first query, so a success toast appears.
        queryCoinBalance(false);
    }

    public final long getBalanceCents() {
        return balanceCents;
    }

    public final String getBalanceId() {
        return balanceId;
    }

    public final String getMo9InputPhoneNum() {
        return mo9InputPhoneNum;
    }

    public final boolean hasBalance() {
        // -999999999 marks no known balance. It is set when each query starts, on every failure
        // and by a successful credit query with empty balance text.
        return balanceCents != -999999999;
    }

    /**
     * Writes the text with the yuan suffix straight to the view; balanceCents is untouched, so
     * hasBalance and getBalanceCents don't reflect it.
     */
    public void setBalance(String text) {
        balanceView.setText(text + StringResolver.getString(StringKey.yuan));
    }

    public void setBalanceLable(CharSequence text) {
        balanceLabelView.setText(text);
    }

    public void setMo9InputPhoneNum(String mo9InputPhoneNum) {
        this.mo9InputPhoneNum = mo9InputPhoneNum;
    }

    public void setOnQueryListener(QueryListener listener) {
        this.queryListener = listener;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRefreshButtonEnabled(boolean isEnabled) {
        refreshButton.setEnabled(isEnabled);
    }

    public interface QueryListener {
        /**
         * Called after each query with the pay type literal and the balance in cents, or
         * -999999999 on failure; credit results add fullcutId as the first extra.
         */
        void onBalanceResult(String payType, long balanceCents,
                             String... extra);

        /**
         * Called before each query's task starts, after balanceCents has been reset.
         */
        void onBeforeQuery();
    }
}
