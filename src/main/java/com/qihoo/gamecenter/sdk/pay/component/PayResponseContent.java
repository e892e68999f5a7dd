/*
 * Shows a payment result as a centred message with one button below it, both built by buildViews,
 * which must run before the other methods. The button reports clicks to the listener together with
 * this view's parent. By default it sends one action code, and setBackToGame relabels it and
 * switches it to another code. setContent chooses the message colour, icon and button visibility
 * from a status value.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.pay.listener.PayActionListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public class PayResponseContent extends LinearLayout {
    protected PayActionListener listener;
    private TextView messageView;
    private Button otherPayButton;

    private PayResources resources;

    public PayResponseContent(Context context) {
        super(context);
        resources = PayResources.getInstance(context);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds from scratch by removing earlier children; the button sits 24dp below the message,
     * twice the 12dp margin.
     */
    public final void buildViews() {
        removeAllViews();
        int margin = DensityUtil.dipToPx(getContext(), 12.0F);

        LayoutParams layoutParams = new LayoutParams(-1, -2);
        messageView = new TextView(getContext());
        messageView.setLayoutParams(layoutParams);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(-10066330);
        messageView.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 13.3F));
        addView(messageView);

        layoutParams = new LayoutParams(-1, DensityUtil.dipToPx(getContext(), 40.0F));
        layoutParams.topMargin =  margin * 2;
        otherPayButton = new Button(getContext());
        otherPayButton.setLayoutParams(layoutParams);
        // The text colour follows the enabled state: grey when enabled and a lighter colour when
        // not.
        otherPayButton.setTextColor(new ColorStateList(new int[][] { new int[] {16842910},
                new int[] {-16842910}}, new int[] {-10066330, -789517}));
        otherPayButton.setText("其它支付方式");
        resources.setStateBackground(otherPayButton, -1073741759, -1073741758, 0);
        otherPayButton.setTextSize(1, DensityUtil.scaleTextSize(getContext(), 14.0F));
        otherPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The parent is cast to ViewGroup, so this view must sit inside one when
                    // clicked.
                    listener.onAction(65286, (ViewGroup) getParent());
                }
            }
        });
        addView(otherPayButton);
    }

    public final void setListener(PayActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * Replaces the button label and click listener so clicks send a different action code; a later
     * buildViews restores the original button.
     */
    public void setBackToGame() {
        otherPayButton.setText("返回游戏");
        otherPayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(65285, (ViewGroup) getParent());
                }
            }
        });
    }

    /**
     * Status 0 shows the message in black with the button hidden, and status 1 shows it in grey
     * with the button visible. Any other status leaves the views unchanged.
     */
    public void setContent(int status, String msg) {

        switch (status) {
            case 0:
                messageView.setTextColor(Color.BLACK);
                // On device models whose name contains both "MI" and "2A", the message is set as
                // raw text rather than parsed HTML.
                if ((Build.MODEL.contains("MI"))
                        && (Build.MODEL.contains("2A"))) {
                    messageView.setText(msg);
                } else {
                    messageView.setText(Html.fromHtml(msg));
                }
                // Each status applies a different drawable to the message view through
                // PayResources.
                resources.applyDrawable(messageView, 0);
                otherPayButton.setVisibility(View.GONE);
                break;

            case 1:
                messageView.setTextColor(-10066330);
                messageView.setText(Html.fromHtml(msg));
                if ((Build.MODEL.contains("MI"))
                        && (Build.MODEL.contains("2A"))) {
                    messageView.setText(msg);
                } else {
                    messageView.setText(Html.fromHtml(msg));
                }
                resources.applyDrawable(messageView, -1073741766);
                otherPayButton.setVisibility(View.VISIBLE);
                break;


            default:
                break;
        }
    }

}
