/*
 * Builds one row of the payment-record list. The top part is always visible and shows the title,
 * status, purchase type, amount with its yuan label, timestamp and an expand arrow. Below it sit a
 * detail area with the order number and status note, then a 1-pixel divider. updateUi fills every
 * text field from a PayRecord. expand and collapse only toggle the detail containers, swap the
 * arrow drawable and set or clear the row background. isExpanded reads the state back from the
 * footer's visibility. The constructor calls neither expand nor collapse, so a new item starts
 * with its details visible until collapse is called.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <h4>PayRecordListItemView</h4>
 * 充值记录列表项View。<br>
 */
public class PayRecordListItemView extends LinearLayout {

    private TextView orderText;
    private TextView orderTipText;
    private TextView timeText;
    private TextView moneyText;
    private TextView funText;
    private TextView rmbText;
    private TextView titleText;
    private TextView statusText;
    private TextView noteText;
    /**
     * A vertical column holding, in order, the summary row, expandBody, expandLayout and the
     * bottom divider.
     */
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Its visibility is the expanded flag that isExpanded reports.
     */
    private LinearLayout expandLayout;
    /**
     * Holds the separator image between the summary and the details. expand and collapse toggle it
     * together with expandLayout.
     */
    private LinearLayout expandBody;
    private RelativeLayout titleRow;
    private RelativeLayout detailRow;
    private RelativeLayout orderRow;
    private ImageView iconView;
    private PayResources resources;
    private Context context;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);

        this.context = context;

        resources = PayResources.getInstance(context);

        // 列表项布局
        rootLayout = new LinearLayout(context);
        // Fills the list width, with a 1 dp right margin.
        LayoutParams rootParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.rightMargin = DensityUtil.dipToPx(context, 1);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(rootLayout);

        // 展开页头
        LayoutParams contentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = DensityUtil.dipToPx(context, 10);
        contentParams.bottomMargin = DensityUtil.dipToPx(context, 10);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(contentParams);
        rootLayout.addView(contentLayout);

        // 标题、日期布局
        LayoutParams listParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(listParams);
        contentLayout.addView(listLayout);

        // 标题布局
        LayoutParams titleRowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleRow = new RelativeLayout(context);
        titleRow.setLayoutParams(titleRowParams);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        listLayout.addView(titleRow);

        // 标题
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                DensityUtil.dipToPx(context, 200), LayoutParams.WRAP_CONTENT);
        titleText = new TextView(context);
        titleText.setLayoutParams(titleParams);
        titleText.setTextColor(Color.rgb(74, 72, 71));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        titleRow.addView(titleText);

        // 状态说明
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The status sits at the right edge of the title row, 10 dp in, opposite the title.
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        statusParams.rightMargin = DensityUtil.dipToPx(context, 10);
        statusText = new TextView(context);
        statusText.setId(PayViewId.PAY_STATUS_ID.ordinal());
        statusText.setLayoutParams(statusParams);
        statusText.setTextColor(Color.rgb(57, 173, 51));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        statusText.setSingleLine(true);
        titleRow.addView(statusText);

        // 详情布局
        LayoutParams contentRowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentRowParams.topMargin = DensityUtil.dipToPx(context, 5);
        detailRow = new RelativeLayout(context);
        detailRow.setLayoutParams(contentRowParams);
        detailRow.setGravity(Gravity.CENTER_VERTICAL);
        listLayout.addView(detailRow);

        // 购买
        RelativeLayout.LayoutParams funParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        funText = new TextView(context);
        // This id is the anchor for moneyText's RIGHT_OF rule, and moneyText's id anchors rmbText
        // in turn. The row therefore reads left to right as type name, amount, then the yuan
        // label.
        funText.setId(PayViewId.PAY_FUN_ID.ordinal());
        funText.setLayoutParams(funParams);
        funText.setSingleLine(true);
        funText.setTextColor(Color.rgb(74, 72, 71));
        funText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        detailRow.addView(funText);

        // 金额
        RelativeLayout.LayoutParams moneyParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moneyParams.leftMargin = DensityUtil.dipToPx(context, 2);
        moneyParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_FUN_ID.ordinal());
        moneyText = new TextView(context);
        moneyText.setId(PayViewId.MONEY_ID.ordinal());
        moneyText.setLayoutParams(moneyParams);
        moneyText.setSingleLine(true);
        moneyText.setTextColor(Color.rgb(255, 102, 0));
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        detailRow.addView(moneyText);

        // 元
        RelativeLayout.LayoutParams rmbParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rmbParams.rightMargin = DensityUtil.dipToPx(context, 2);
        rmbParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.MONEY_ID.ordinal());
        rmbText = new TextView(context);
        rmbText.setId(PayViewId.RMB_ID.ordinal());
        rmbText.setLayoutParams(rmbParams);
        rmbText.setSingleLine(true);
        rmbText.setText(StringResolver.getString(StringKey.yuan));
        rmbText.setTextColor(Color.rgb(74, 72, 71));
        rmbText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        detailRow.addView(rmbText);

        // 时间
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The timestamp is pinned to the right edge of the detail row, 10 dp in, across from the
        // purchase text.
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        timeParams.rightMargin = DensityUtil.dipToPx(context, 10);
        timeText = new TextView(context);
        timeText.setId(PayViewId.PAY_TIME_ID.ordinal());
        timeText.setLayoutParams(timeParams);
        timeText.setTextColor(Color.rgb(175, 175, 175));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        timeText.setSingleLine(true);
        detailRow.addView(timeText);

        // 展开按钮布局
        LayoutParams expandButtonParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentParams.leftMargin = DensityUtil.dipToPx(context, 10);
        contentParams.rightMargin = DensityUtil.dipToPx(context, 10);
        LinearLayout expandButtonLayout = new LinearLayout(context);
        expandButtonLayout.setLayoutParams(expandButtonParams);
        contentLayout.addView(expandButtonLayout);

        // 展开按钮
        LayoutParams ibParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the arrow inside the area that fills the space beside the text column.
        ibParams.gravity = Gravity.CENTER;
        iconView = new ImageView(context);
        iconView.setLayoutParams(ibParams);
        // The initial arrow is the same drawable that collapse applies. expand switches it to a
        // different id.
        iconView.setBackgroundDrawable(
                resources.getDrawable(1073741825));
        expandButtonLayout.addView(iconView);

        // 展开详情布局
        LayoutParams expandLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        expandLayoutParams.leftMargin = DensityUtil.dipToPx(context, 10);
        expandLayoutParams.rightMargin = DensityUtil.dipToPx(context, 10);
        expandBody = new LinearLayout(context);
        expandBody.setLayoutParams(expandLayoutParams);
        rootLayout.addView(expandBody);

        // 分割线
        LayoutParams boundLineParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView line = new ImageView(context);
        line.setLayoutParams(boundLineParams);
        line.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable d = resources.getDrawable(
                1073741928);

        // The separator image is set only when the drawable is a BitmapDrawable. That bitmap is
        // tiled in both directions and dithered. Any other drawable type leaves the line without a
        // background.
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bd.setDither(true);
            line.setBackgroundDrawable(bd);
        }
        expandBody.addView(line);

        // 展开页脚
        LayoutParams expandParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The footer is padded 10 dp above and below. It holds the order-number row and the note
        // beneath it.
        expandParams.topMargin = DensityUtil.dipToPx(context, 10);
        expandParams.bottomMargin = DensityUtil.dipToPx(context, 10);

        expandLayout = new LinearLayout(context);
        expandLayout.setLayoutParams(expandParams);
        rootLayout.addView(expandLayout);

        // 订单号布局
        LayoutParams orderParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        orderParams.rightMargin = DensityUtil.dipToPx(context, 10);
        orderRow = new RelativeLayout(context);
        orderRow.setLayoutParams(orderParams);
        orderRow.setGravity(Gravity.CENTER_VERTICAL);
        expandLayout.addView(orderRow);

        // 订单号
        RelativeLayout.LayoutParams orderTipParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderTipParams.leftMargin = DensityUtil.dipToPx(context, 10);
        orderTipText = new TextView(context);
        orderTipText.setId(PayViewId.ORDER_TIP_ID.ordinal());
        orderTipText.setLayoutParams(orderTipParams);
        orderTipText.setText(StringResolver.getString(StringKey.order_account));
        orderTipText.setTextColor(Color.rgb(74, 72, 71));
        orderTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        orderRow.addView(orderTipText);

        // 订单号内容
        RelativeLayout.LayoutParams orderTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The order number follows its label on the same line.
        orderTextParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.ORDER_TIP_ID.ordinal());
        orderText = new TextView(context);
        orderText.setId(PayViewId.ORDER_ID.ordinal());
        orderText.setLayoutParams(orderTextParams);
        orderText.setTextColor(Color.rgb(74, 72, 71));
        orderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        orderText.setSingleLine(true);
        orderRow.addView(orderText);

        // 订单号备注提示
        RelativeLayout.LayoutParams noteTipParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The note label sits under the order label, 5 dp lower and aligned to the same 10 dp left
        // inset.
        noteTipParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
        noteTipParams.leftMargin = DensityUtil.dipToPx(context, 10);
        noteTipParams.topMargin = DensityUtil.dipToPx(context, 5);
        TextView noteTipText = new TextView(context);
        noteTipText.setId(PayViewId.PAY_STATUS_ID.ordinal());
        noteTipText.setLayoutParams(noteTipParams);
        noteTipText.setTextColor(Color.rgb(74, 72, 71));
        noteTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));
        noteTipText.setText(StringResolver.getString(StringKey.note_tips));
        orderRow.addView(noteTipText);

        // 购买状态说明
        RelativeLayout.LayoutParams noteTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noteTextParams.addRule(RelativeLayout.BELOW, PayViewId.ORDER_TIP_ID.ordinal());
        // RelativeLayout resolves anchor ids only among its own children. PAY_STATUS_ID here
        // therefore means noteTipText in orderRow, not statusText in titleRow, and the note text
        // starts just right of its label.
        noteTextParams.addRule(RelativeLayout.RIGHT_OF, PayViewId.PAY_STATUS_ID.ordinal());
        noteTextParams.topMargin = DensityUtil.dipToPx(context, 5);
        noteText = new TextView(context);
        noteText.setLayoutParams(noteTextParams);
        noteText.setTextColor(Color.rgb(74, 72, 71));
        noteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DensityUtil.scaleSize(context, 13.3f));

        orderRow.addView(noteText);

        // 底部间隔线
        LayoutParams boundParams = new LayoutParams(LayoutParams.FILL_PARENT, 1);
        boundParams.bottomMargin = 1;
        LinearLayout boundLine = new LinearLayout(context);
        boundLine.setLayoutParams(boundParams);
        boundLine.setBackgroundColor(Color.rgb(214, 214, 214));
        rootLayout.addView(boundLine);
        Logger.log("PayModule.", "PayRecordListItemView", "PayRecordListItemView construction end!");
    }

    /**
     * 收起布局
     */
    public final void collapse() {
        // Hides both detail containers, restores the closed-arrow drawable and clears the row
        // background. A collapsed row therefore shows only the list's own background.
        expandLayout.setVisibility(View.GONE);
        expandBody.setVisibility(View.GONE);
        iconView.setBackgroundDrawable(
                resources.getDrawable(1073741825));
        rootLayout.setBackgroundDrawable(null);
    }

    /**
     * 展开布局
     * 
     * @param record
     *        当前所加载的订单项
     */
    public final void expand(PayRecord record) {
        // Shows the details, swaps in the open-arrow drawable and gives the whole row a
        // background. The record is used only for its selected flag.
        expandLayout.setVisibility(View.VISIBLE);
        expandBody.setVisibility(View.VISIBLE);
        iconView
                .setBackgroundDrawable(resources
                        .getDrawable(1073741828));
        rootLayout
                .setBackgroundDrawable(resources
                        .getDrawable(-1073741730));
        // A selected record gets the dark grey title back here, overriding the orange that
        // updateUi gives records newer than the server time. This holds only when expand runs
        // after updateUi.
        if (record.selected) {
            titleText.setTextColor(Color.rgb(74, 72, 71));
        }
        Logger.log("PayModule.", "PayRecordListItemView", "showExpendview end!");
    }

    /**
     * 更新UI
     * 
     * @param record
     *        当前所加载的订单项
     */
    public final void updateUi(PayRecord record, long curServerTimeMillis) {
        // Only status 0 counts as success, and every other value is shown as failure. The amount
        // is displayed in yuan (divided by 100, fen kept), with the yuan label after it.
        boolean payOK = record.status == 0;
        if (payOK) {
            statusText.setText(StringResolver.getString(StringKey.pay_succeed));
            statusText.setTextColor(Color.rgb(57, 173, 51));
        } else {
            // 购买失败
            statusText.setText(StringResolver.getString(StringKey.pay_fail));
            statusText.setTextColor(Color.rgb(255, 102, 0));
        }

        // The title turns orange when the record's createdTime is strictly later than the given
        // server time. With a server time of 1,000,000, a record at 1,000,500 is orange, and one
        // at exactly 1,000,000 is dark grey. Both branches log the selected flag.
        if (record.createdTime > curServerTimeMillis) {
            titleText.setTextColor(Color.rgb(255, 102, 0));
            Logger.log("PayModule.", "PayRecordListItemView", "Color click=", record.selected);
        } else {
            titleText.setTextColor(Color.rgb(74, 72, 71));
            Logger.log("PayModule.", "PayRecordListItemView", "Black click=", record.selected);
        }

        // 订单号
        orderText.setText(record.id);

        // 时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String ts = simpleDateFormat.format(new Date(record.createdTime));
        timeText.setText(ts);

        // 充值金额
        moneyText.setText(DensityUtil.toYuan(record.amount));
        // 充值用途
        funText.setText(record.payTypeName);
        // 充值标题
        titleText.setText(record.productName);

        // 充值状态说明
        String note = record.statusText;
        // Appends a full-width period unless the note already ends in a full-width period, an
        // ASCII period or a full-width exclamation mark. "Paid" becomes "Paid。", and "Paid." stays
        // as it is. An ASCII "!" is not in the list, so "Paid!" becomes "Paid!。".
        if (!(note.endsWith("。") || note.endsWith(".") || note.endsWith("！"))) {
            note = note + "。";
        }
        noteText.setText(note);

        Logger.log("PayModule.", "PayRecordListItemView", "updateUi end!, record Id : ", record.id);

    }

    /**
     * 获得展开状态
     * 
     * @return true表示展开
     */
    public final boolean isExpanded() {
        // Only expandLayout is checked. expandBody's visibility is not consulted.
        return expandLayout.getVisibility() == View.VISIBLE;
    }
}
