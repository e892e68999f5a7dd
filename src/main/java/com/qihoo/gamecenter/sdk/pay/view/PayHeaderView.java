/*
 * Builds a 40 dp title bar for the payment screens, with a back button on the left, a centred
 * title with an icon, and a menu area on the right that starts hidden. Callers reveal and wire the
 * back and menu controls through setBackBtn and setMenuBtn. Each of these stores a listener, and
 * the view's own click handlers forward clicks to it. When the support service is enabled, a count
 * badge is laid over the menu icon and a posted runnable calls loadReplyCount. That method fetches
 * the reply count and passes it to setBadgeText. Tapping the menu area clears the badge before the
 * click is forwarded.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver;
import com.qihoo.gamecenter.sdk.common.strings.StringResolver.StringKey;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.task.QueryCSPostsTask;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;

import org.json.JSONObject;

/**
 * <h4>PayHeaderView</h4>
 * 页头元素View。<br>
 */
public class PayHeaderView extends APayWidget {

    private Button backButton;
    private PayImgTextView titleView;
    private RelativeLayout menuContainer;
    private ImageView menuIcon;
    private OnViewClickListener menuListener;
    private OnViewClickListener backListener;
    /**
     * Holds the query that is in flight. While it is non-null, loadReplyCount ignores further
     * calls. The callback resets it to null.
     */
    private QueryCSPostsTask replyCountRequest = null;
    /**
     * Created only when SupportConfig reports the service as enabled. Otherwise it stays null, so
     * setBadgeText and the reply callback leave the badge alone.
     */
    private TextView badgeView;
    /**
     * Kept only to pass on, unchanged, to QueryCSPostsTask.
     */
    private Intent intent;
    private Context context;

    public PayHeaderView(Context context, Intent intent) {
        super(context);
        this.intent = intent;
        this.context = context;

        // The header fills the parent's width at a fixed 40 dp height. The numeric id selects its
        // background drawable from the widget's resources.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dipToPx(context, 40));
        this.setLayoutParams(headerParams);
        this.resources.applyDrawable(this, -1073741716);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, DensityUtil.dipToPx(context, 30));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        buttonParams.leftMargin = DensityUtil.dipToPx(context, 6);
        backButton = new Button(context);
        backButton.setLayoutParams(buttonParams);
        backButton.setMinimumWidth(DensityUtil.dipToPx(context, 50));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(13.3f));
        backButton.setGravity(Gravity.CENTER);
        backButton.setText(StringResolver.getString(StringKey.go_back));
        backButton.setTextColor(Color.WHITE);
        // The click is delegated through backListener, so the button can exist before setBackBtn
        // supplies a listener. Clicks made before then do nothing.
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }
        });
        // Three drawable ids in the same three-argument form that setBackBtn later reuses with ids
        // supplied by the caller.
        this.resources.applyDrawable((View) backButton,
                -1073741795,
                -1073741794,
                -1073741794);
        this.addView(backButton);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        final int imgWidth = DensityUtil.dipToPx(context, 18);
        titleView = new PayImgTextView(context);
        titleView.setIconPosition(65282);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(16));
        titleView.setImgScaleType(ScaleType.FIT_XY);
        titleView.setImageMargin(DensityUtil.dipToPx(context, 8));
        // The title icon is drawn at a fixed 18 x 18 dp, with an 8 dp gap to the text.
        titleView.setImageDrawable(
                resources.getDrawable(1073741925),
                imgWidth, imgWidth);
        this.addView(titleView);

        RelativeLayout.LayoutParams rltparams = new RelativeLayout.LayoutParams(
                DensityUtil.dipToPx(context, 42),
                LayoutParams.FILL_PARENT);
        rltparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);

        menuContainer = new RelativeLayout(context);
        menuContainer.setLayoutParams(rltparams);
        // Stays GONE until setMenuBtn makes it visible, so screens that never call it show no
        // menu.
        menuContainer.setVisibility(View.GONE);
        menuContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The badge is cleared before the listener runs. It disappears on every menu tap,
                // even when no listener is set.
                removeBadge();
                if (menuListener != null) {
                    menuListener.onClick(v);
                }
            }
        });
        this.addView(menuContainer);

        int menuSize = DensityUtil.dipToPx(context, 31);
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
                menuSize, menuSize);
        menuParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        menuIcon = new ImageView(context);
        menuIcon.setLayoutParams(menuParams);
        this.resources.applyDrawable((View) menuIcon, 1073741906);
        menuContainer.addView(menuIcon);

        // The badge and the reply-count query exist only when the support service is enabled.
        if (SupportConfig.isServiceEnabled(context)) {
            int bgSize = DensityUtil.dipToPx(context, 18);
            RelativeLayout.LayoutParams bgParams =
                    new RelativeLayout.LayoutParams(bgSize, bgSize);
            // -1 is the value of RelativeLayout.TRUE. Together with the next rule, it pins the 18
            // dp badge to the top-right corner of the 42 dp menu area, inset by 2 dp.
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            bgParams.topMargin = DensityUtil.dipToPx(context, 2);
            bgParams.rightMargin = DensityUtil.dipToPx(context, 2);
            // 设置页头用户意见数量的背景
            badgeView = new TextView(context);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setLayoutParams(bgParams);
            // The badge starts hidden. Only setBadgeText makes it visible, and it replaces this
            // text first.
            badgeView.setVisibility(View.GONE);
            badgeView.setText("3");
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaleTextSize(8));
            this.resources.applyDrawable(badgeView,
                    1073741872);
            menuContainer.addView(badgeView);

            // Posting runs the query later from the view's message queue, not inside the
            // constructor.
            post(new Runnable() {

                @Override
                public void run() {
                    loadReplyCount();
                }
            });
        }
    }

    /**
     * A badge that is currently shown is only hidden. One that is not shown is detached from
     * menuContainer, and setBadgeText attaches it again before showing it. isShown is also
     * false while the header itself is not visible.
     */
    private void removeBadge() {
        if (badgeView != null && badgeView.isShown()) {
            badgeView.setVisibility(View.GONE);
        } else {
            menuContainer.removeView(badgeView);
        }
    }

    /**
     * Public entry point to the private removeBadge logic.
     */
    public final void hideBadge() {
        removeBadge();
    }

    /**
     * The text is always written first. An empty or null count hides the badge, or detaches it.
     * Any other text re-attaches the badge if it was detached, then shows it. For example, "5" on
     * a detached badge adds it back to menuContainer and makes it visible. If the badge is already
     * shown, only its text changes.
     */
    public final void setBadgeText(String count) {
        if (badgeView != null) {
            badgeView.setText(count);
            if (TextUtils.isEmpty(count)) {
                removeBadge();
            } else if (!badgeView.isShown()) {
                if (badgeView.getParent() == null) {
                    menuContainer.addView(badgeView);
                }
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only one request runs at a time. The callback changes the badge only when the JSON has
     * error_code 0 and a content object. reply_num 4 gives "4". A reply_num of 0 or a missing one
     * gives "", which removes the badge. An unparsable reply or any other code leaves the badge as
     * it was.
     */
    public final void loadReplyCount() {
        if (replyCountRequest == null) {
            replyCountRequest = new QueryCSPostsTask(context, intent);
            replyCountRequest.query(new ResultCallback() {

                @Override
                public void onResult(String value, Context context) {
                    JSONObject resultJson = JsonParser.parse(value);
                    if (resultJson != null) {
                        int code = resultJson.optInt("error_code", -1);
                        if (code == 0) {
                            JSONObject contentJson = resultJson
                                    .optJSONObject("content");
                            // replyCount
                            if (contentJson != null && badgeView != null) {
                                int replyCount = contentJson.optInt("reply_num");
                                String badgeText = "";
                                if (replyCount > 0) {
                                    badgeText = String.valueOf(replyCount);
                                }
                                setBadgeText(badgeText);
                            }
                        }
                    }
                    // This is reset on every callback, whatever the result. Only that lets a later
                    // loadReplyCount call start a new query.
                    replyCountRequest = null;
                }
            });
        }
    }

    /**
     * Shows the button and replaces its listener. One to three drawable ids may be given, and a
     * missing second or third id falls back to the first. One id X is applied as (X, X, X). Ids X
     * and Y give (X, Y, X). Ids past the third are ignored. With no ids, the drawables set in the
     * constructor stay.
     */
    public void setBackBtn(OnViewClickListener listener, int... stateColors) {
        backButton.setVisibility(View.VISIBLE);
        backListener = listener;
        final int len = stateColors.length;
        if (backButton != null && stateColors != null && len > 0) {
            resources.applyDrawable((View) backButton,
                    stateColors[0],
                    stateColors[len >= 2 ? 1 : 0],
                    stateColors[len >= 3 ? 2 : 0]);
        }
    }

    public void setBackBtnLabel(String text) {
        backButton.setText(text);
    }

    public void setTitleTxt(String txt) {
        titleView.setText(txt);
    }

    /**
     * Reveals the menu area and stores its listener. The ids are applied to menuIcon with the same
     * fallback as setBackBtn: two ids X and Y become (X, Y, X).
     */
    public void setMenuBtn(OnViewClickListener listener, int... stateColors) {
        menuContainer.setVisibility(View.VISIBLE);
        menuListener = listener;
        int len = stateColors.length;
        if (menuIcon != null && stateColors != null && len > 0) {
            resources.applyDrawable(menuIcon,
                    stateColors[0],
                    stateColors[len >= 2 ? 1 : 0],
                    stateColors[len >= 3 ? 2 : 0]);
        }
    }

    /**
     * Receives the view that was tapped: the back button for the back listener, the menu container
     * for the menu listener.
     */
    public interface OnViewClickListener {

        void onClick(View v);
    }
}
