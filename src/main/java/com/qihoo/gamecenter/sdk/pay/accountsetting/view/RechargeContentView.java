package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;

/**
 * Shows one centered text line. The private Context constructor only chains to LinearLayout, so
 * callers have to use the Activity and Intent constructor.
 */
public class RechargeContentView extends LinearLayout
{
    private Intent intent;
    private Activity activity;

    public RechargeContentView(Activity paramActivity, Intent paramIntent)
    {
        this(paramActivity);
        this.activity = paramActivity;
        this.intent = paramIntent;
        setGravity(Gravity.CENTER);
        TextView localTextView = new TextView(this.activity);
        localTextView.setText("这里是账户充值页面");
        localTextView.setTextSize(1, DensityUtil.scaleTextSize(this.activity, 16.0F));
        addView(localTextView);
    }
    
    private RechargeContentView(Context paramContext)
    {
        super(paramContext);
    }
}
