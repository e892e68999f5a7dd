/*
 * Full-area transparent overlay holding a right-aligned menu card of account entries; it is built
 * hidden. showAt places the card under an anchor view, starts a QueryCSPostsTask and shows the
 * overlay. A successful reply sets the reply count on the service row's badge. A click on the
 * overlay or on a row calls dismiss, which notifies the close listener and hides the view. A row
 * click then reports the row's key and the badge count to the OnItemSelectListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.QueryCSPostsTask;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends LinearLayout {
    private PayResources resources;

    private MenuItemClickHandler clickHandler = new MenuItemClickHandler();
    private Intent intent;
    private Context context;
    private LinearLayout menuLayout;
    /**
     * Exists only when the service row was built; its tag holds the reply count as an Integer,
     * which the click handler reads.
     */
    TextView badgeView;

    /**
     * Used only by the public constructor, which then sets intent, context and the menu card.
     */
    private PopupMenuView(Context context) {
        super(context);
    }

    public PopupMenuView(Context context, Intent intent) {
        this(context);
        this.intent = intent;
        this.context = context;
        resources = PayResources.getInstance(context);
        setClickable(true);
        setGravity(Gravity.RIGHT | Gravity.TOP);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.GONE);
        // Clicks on the overlay outside the rows log a stat event and hide the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_account_manage_click", null);
                dismiss();
            }
        });

        menuLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(context, 110), LayoutParams.WRAP_CONTENT);
        menuLayout.setLayoutParams(lp);
        menuLayout.setOrientation(VERTICAL);
        menuLayout.setGravity(Gravity.CENTER);
        PayResources.setBackground(menuLayout, -1073741743);
        menuLayout.setPadding(0, DensityUtil.dpToPx(context, 15), 0, DensityUtil.dpToPx(context, 15));
        addView(menuLayout);

        buildMenuItems();
    }

    /**
     * Rows are built in order: bank, phone, right when PayConfig enables it, record, and service
     * when SupportConfig enables it. Each row is 30dp high with its label 35dp from the left edge.
     */
    private void buildMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem("bank", StringResolver.getString(StringResolver.StringKey.manage_bind_bank_card)));
        items.add(new MenuItem("phone", StringResolver.getString(StringResolver.StringKey.manage_bind_phone_num)));

        if (PayConfig.isRightEnabled()) {
            items.add(new MenuItem("right", StringResolver.getString(StringResolver.StringKey.manage_my_right)));
        }
        items.add(new MenuItem("record", "交易明细"));
        if (SupportConfig.isServiceEnabled(context)) {
            items.add(new MenuItem("service", "客户服务"));
        }

        if (!items.isEmpty()) {
            menuLayout.removeAllViews();
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(mContext, 30));
            RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            itemLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            itemLp.leftMargin = DensityUtil.dpToPx(mContext, 35);

            for (MenuItem menuItem : items) {
                if (menuItem != null) {

                    RelativeLayout itemLayout = new RelativeLayout(mContext);
                    itemLayout.setOnClickListener(clickHandler);
                    // The tag carries the MenuItem so the shared click handler can tell the rows
                    // apart.
                    itemLayout.setTag(menuItem);

                    TextView itemView = new TextView(mContext);
                    itemView.setText(menuItem.label);
                    itemView.setLayoutParams(itemLp);
                    itemView.setTextColor(-11316397);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            DensityUtil.spToPx(mContext, 13.3F));
                    itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    itemLayout.addView(itemView);

                    // Only the service row gets an 18dp badge, right-aligned 15dp from the edge
                    // and hidden until a count arrives.
                    if ("service".equalsIgnoreCase(menuItem.key)) {
                        // 添加消息提醒
                        RelativeLayout.LayoutParams messageTipsLp = new RelativeLayout.LayoutParams(
                                DensityUtil.dpToPx(mContext,18), DensityUtil.dpToPx(mContext,18));
                        messageTipsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        messageTipsLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        messageTipsLp.rightMargin = DensityUtil.dpToPx(mContext, 15);

                        badgeView = new TextView(mContext);
                        badgeView.setLayoutParams(messageTipsLp);
                        badgeView.setGravity(Gravity.CENTER);
                        badgeView.setTextColor(Color.WHITE);
                        badgeView.setVisibility(View.GONE);
                        // Starts at 0 so the click handler's Integer cast yields 0 before any
                        // count arrives.
                        badgeView.setTag(0);
                        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                DensityUtil.spToPx(mContext, 8.0F));
                        PayResources.setBackground(badgeView, 1073741872);

                        itemLayout.addView(badgeView);
                    }
                    menuLayout.addView(itemLayout, lp);
                }
            }
        }
    }

    /**
     * Notifies the close listener before hiding the view.
     */
    public final void dismiss() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        setVisibility(View.GONE);
    }

    /**
     * Starts a new query each call. The card's top is the anchor's bottom in this view's terms:
     * anchor screen top 200px, this view's window top 50px, anchor height 40px gives 190px, minus
     * 4dp. A null anchor gives 0 minus 4dp.
     */
    public final void showAt(View anchorView) {
        int[] rightBottomLocation = new int[]{0, 0};
        if (anchorView != null) {
            rightBottomLocation = DensityUtil.getLocationOnScreen(anchorView);
            int[] parentXY = DensityUtil.getLocationInWindow(this);
            rightBottomLocation[1] = rightBottomLocation[1] - parentXY[1] + anchorView.getHeight();
        }
        if (rightBottomLocation.length >= 2) {
            QueryCSPostsTask csTask = new QueryCSPostsTask(context, intent);
            csTask.execute(new ResultCallback() {
                @Override
                public void onPostResult(String result, Context context) {
                    Logger.debug("PayModule.", "PayTitleBarView", "QueryCSPostsTask --> result = ", result);
                    JSONObject postResult = JsonParser.parse(result);
                    // Only error_code 0 updates the badge; an unparsed result or another code
                    // leaves it as it was, and a count of 0 or less hides it without resetting its
                    // tag.
                    if (postResult != null && postResult.optInt("error_code", -1) == 0) {
                        JSONObject content = postResult.optJSONObject("content");
                        if (content != null && badgeView != null) {
                            int number = content.optInt("reply_num");
                            if (number > 0) {
                                badgeView.setTag(number);
                                badgeView.setText(String.valueOf(number));
                                badgeView.setVisibility(View.VISIBLE);
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            // The cast relies on the LinearLayout.LayoutParams set on the card in the constructor.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
            lp.rightMargin = DensityUtil.dpToPx(context, 6);
            lp.topMargin = rightBottomLocation[1] - DensityUtil.dpToPx(mContext, 4);
            menuLayout.setLayoutParams(lp);
            setVisibility(View.VISIBLE);
        }
    }

    private OnCloseListener closeListener;

    public static interface OnCloseListener {
        public void onClose();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    private PopupMenuView.OnItemSelectListener itemListener;

    public static interface OnItemSelectListener {
        public void onItemSelected(String key, int tips);
    }

    public void setOnItemClickListener(PopupMenuView.OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * Shared by all rows: it hides the menu first, then reports the row key, or null without a
     * tag, and the badge count, or 0 without a service row.
     */
    private final class MenuItemClickHandler implements OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            MenuItem item = (MenuItem) v.getTag();
            if (itemListener != null) {
                String key = null;
                if (item != null) {
                    key = item.key;
                }
                int tips = 0;
                if (badgeView != null) {
                    tips = (Integer) badgeView.getTag();
                }
                itemListener.onItemSelected(key, tips);
            }
        }
    }

    /**
     * key identifies the row to the listener, and label is the text shown; the constructor takes
     * key first.
     */
    public static final class MenuItem {
        String label;
        String key;

        public MenuItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

}
