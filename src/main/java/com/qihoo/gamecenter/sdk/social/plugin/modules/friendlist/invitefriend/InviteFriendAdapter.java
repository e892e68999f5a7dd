/*
 * Binds recommended-friend rows for a ListView. Each row has an avatar, a nickname, a description
 * line, an invite button and a profile panel that can be collapsed. createItemView builds the row
 * tree with fixed view ids, ViewHolder.RowViews finds those ids again, and bindItemView fills a
 * row from a RecommendFriend and the InviteStateChecker. Outside SMS mode, tapping a row toggles
 * selectedQid and sets scrollPending; the next bind of that row expands its UserInfoView and posts
 * one ScrollToItemTask. setClickListener must be called before rows are built, because the
 * listener is attached only when a row's holder is created.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.TipText;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.InviteStateChecker;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListStates;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public final class InviteFriendAdapter extends com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.base.BaseImageListAdapter {
    /**
     * When null, bindItemView leaves the invite button's text and enabled state as they are.
     */
    private InviteStateChecker stateChecker;
    /**
     * Attached to an invite button only when that row's RowViews is created, so rows built before
     * setClickListener keep no listener.
     */
    private View.OnClickListener clickListener;
    /**
     * Label for a friend not yet invited; it is picked once in the constructor from smsMode.
     */
    private String inviteText;
    private Drawable defaultAvatar;
    /**
     * True hides the description line and turns off tap-to-expand on rows.
     */
    private boolean smsMode;

    public InviteFriendAdapter(Activity activity, ListView listView, boolean sms) {
        super(activity, listView);
        this.selectedQid = null;
        this.scrollPending = false;
        this.profileCache = new ListStates.ProfileCache();
        this.handler = new Handler();
        // Toggles the expanded profile for the tapped row. A new qid becomes selected and asks for
        // a scroll, and tapping the selected row again clears the selection. With no network,
        // nothing changes.
        this.itemClickListener = new android.view.View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (SocialUtils.checkNetwork(context, TipText.get(TipText.Key.network_not_connected))) {
                    if (v != null) {
                        Object tag = v.getTag();
                        if (tag != null && (tag instanceof ViewHolder)) {
                            String qid = ((ViewHolder)tag).item.qid;
                            // Example: with selectedQid "a", tapping row "b" selects "b" and sets
                            // scrollPending; tapping "b" again sets selectedQid to null and the
                            // row collapses.
                            if (TextUtils.isEmpty(selectedQid) || !selectedQid.equals(qid)) {
                                selectedQid = qid;
                                InviteFriendAdapter.this.scrollPending = true;
                            } else
                                selectedQid = null;
                            // Rebinding every visible row lets the old selection collapse and the
                            // new one expand in a single pass.
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    Logger.log("SocialModule.", "Plugin.InviteFriendAdapterMT", "net work inavailable return");
                }
            }

        };
        this.smsMode = sms;
        this.context = activity;
        ViewStyler.init(context);
        // Fallback image that bindItemView uses when no avatar bitmap is passed in.
        defaultAvatar = ViewStyler.getDrawable(1073741840);
        inviteText = this.smsMode ? "\u77ed\u4fe1\u9080\u8bf7" : "\u514d\u8d39\u9080\u8bf7";
    }

    // Scrolls the list so that the expanded row at the given position is fully visible
    void scrollItemIntoView(int position) {
        // The adapter position minus the first visible position gives the child index. getChildAt
        // returns null when the row is off screen, and then nothing scrolls.
        int index = position - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(index);
        if (view != null) {
            // Example: a row bottom at 900 px in an 800 px list gives offs 100, which is scrolled
            // over 100 ms. Rows already inside the list give offs <= 0 and are left alone.
            int offs = view.getBottom() - listView.getHeight();
            if (offs > 0)
                listView.smoothScrollBy(offs, 100);
        }
    }

    @Override
    public final View createItemView(Context ctx) {
        ViewStyler.init(ctx);
        LinearLayout layout = new LinearLayout(ctx);
        // Width is MATCH_PARENT and height is WRAP_CONTENT, so the row grows when the profile
        // panel below the top bar is shown.
        layout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        layout.setOrientation(1);
        RelativeLayout top = new RelativeLayout(ctx);
        top.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, SocialUtils.dp2px(ctx, 64.0F)));
        top.setBackgroundColor(-1);
        layout.addView(top);
        ImageView avatarView = new ImageView(ctx);
        // RowViews looks this id and the other row ids up again, so a change here must be made
        // there too.
        avatarView.setId(10000012);
        android.widget.RelativeLayout.LayoutParams avParams = new android.widget.RelativeLayout.LayoutParams(SocialUtils.dp2px(ctx, 49.3F),
                SocialUtils.dp2px(ctx, 49.3F));
        // Rules 9 and 15 align the avatar to the parent's left edge and centre it vertically.
        avParams.addRule(9, -1);
        avParams.leftMargin = SocialUtils.dp2px(ctx, 12.67F);
        avParams.addRule(15, -1);
        avatarView.setLayoutParams(avParams);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.setImage(avatarView, 1073741838);
        top.addView(avatarView);
        ImageView avatarFrameView = new ImageView(ctx);
        avatarFrameView.setId(10000013);
        android.widget.RelativeLayout.LayoutParams afParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rules 8, 5, 7 and 6 pin the frame's bottom, left, right and top edges to the avatar, so
        // the frame lies exactly over it.
        afParams.addRule(8, 10000012);
        afParams.addRule(5, 10000012);
        afParams.addRule(7, 10000012);
        afParams.addRule(6, 10000012);
        afParams.addRule(15, -1);
        avatarFrameView.setLayoutParams(afParams);
        avatarFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewStyler.setImage(avatarFrameView, 1073741839);
        top.addView(avatarFrameView);
        LinearLayout infoLayout = new LinearLayout(ctx);
        android.widget.RelativeLayout.LayoutParams ilParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        ilParams.addRule(15, -1);
        // Rule 1 places the name and description column to the right of the avatar.
        ilParams.addRule(1, 10000012);
        ilParams.leftMargin = SocialUtils.dp2px(ctx, 6F);
        infoLayout.setLayoutParams(ilParams);
        infoLayout.setOrientation(1);
        top.addView(infoLayout);
        TextView nickView = new TextView(ctx);
        nickView.setId(10000050);
        nickView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(SocialUtils.dp2px(ctx, 160F), -2));
        nickView.setTextSize(1, TextSizes.nameSize);
        nickView.setIncludeFontPadding(false);
        nickView.setTextColor(Color.parseColor("#333333"));
        nickView.setSingleLine(true);
        // A marquee with a repeat limit of -1 scrolls a long nickname without limit, but only once
        // bindItemView marks the view selected.
        nickView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nickView.setMarqueeRepeatLimit(-1);
        infoLayout.addView(nickView);
        TextView hintView = new TextView(ctx);
        // RowViews reads this view as descView.
        hintView.setId(10000061);
        android.widget.LinearLayout.LayoutParams hParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
        hParams.topMargin = SocialUtils.dp2px(ctx, 10F);
        hintView.setLayoutParams(hParams);
        hintView.setTextSize(1, TextSizes.smallSize);
        hintView.setTextColor(Color.parseColor("#777777"));
        hintView.setIncludeFontPadding(false);
        infoLayout.addView(hintView);
        Button inviteButton = new Button(ctx);
        inviteButton.setId(10000051);
        android.widget.RelativeLayout.LayoutParams ibParams = new android.widget.RelativeLayout.LayoutParams(SocialUtils.dp2px(ctx, 71F), SocialUtils.dp2px(ctx, 26.7F));
        // Rules 11 and 15 keep the button at the right edge, centred vertically.
        ibParams.addRule(11, -1);
        ibParams.rightMargin = SocialUtils.dp2px(ctx, 12F);
        ibParams.addRule(15, -1);
        inviteButton.setLayoutParams(ibParams);
        inviteButton.setTextSize(1, TextSizes.smallSize);
        inviteButton.setIncludeFontPadding(false);
        inviteButton.setTextColor(-1);
        inviteButton.setGravity(17);
        ViewStyler.setButtonBackground(inviteButton, -1073741821, -1073741820, -1073741805);
        top.addView(inviteButton);

        // Below the top bar; bindItemView shows or hides it on every bind.
        UserInfoView userInfoView = new UserInfoView(ctx);
        userInfoView.setId(10000128);
        layout.addView(userInfoView);

        return layout;
    }

    @Override
    public final void bindItemView(int pos, View convertView, Bitmap avatar, Object item) {
        // A holder is created only for a row with no ViewHolder tag, so a recycled row reuses its
        // looked-up views.
        Object tag = convertView.getTag();
        if (tag == null || !(tag instanceof ViewHolder)) {
            tag = new ViewHolder(convertView);
            convertView.setTag(tag);
        }
        ViewHolder holder = (ViewHolder)tag;
        if (avatar != null) {
            holder.rows.avatarView.setImageBitmap(avatar);
        } else {
            holder.rows.avatarView.setImageDrawable(defaultAvatar);
        }
        if (item instanceof RecommendFriend) {
            holder.item = (RecommendFriend)item;
            RecommendFriend recommendItem = holder.item;
            // Texts are set only when they differ, so rebinding a row to the same friend does not
            // reset them. setSelected(true) is what lets the marquee run.
            if (!recommendItem.nick.equals(holder.rows.nickView.getText())) {
                holder.rows.nickView.setText(recommendItem.nick);
                holder.rows.nickView.setSelected(true);
            }
            // In SMS mode the description view is hidden and is never filled.
            if (!this.smsMode) {
                if (!recommendItem.desc.equals(holder.rows.descView.getText())) {
                    holder.rows.descView.setText(recommendItem.desc);
                }
            }
            if (stateChecker != null) {
                boolean enabled = true;
                String text = inviteText;
                // "Invited" is checked before "inviting". Either one disables the button with its
                // own label; otherwise the button is enabled and shows inviteText.
                if (stateChecker.isInvited(context.getPackageName(), recommendItem.qid, recommendItem.phone)) {
                    text = "\u5df2\u9080\u8bf7";
                    enabled = false;
                } else if (stateChecker.isInviting(context.getPackageName(), recommendItem.qid, recommendItem.phone)) {
                    text = "\u9080\u8bf7\u4e2d";
                    enabled = false;
                }
                holder.rows.inviteButton.setEnabled(enabled);
                if (!text.equals(holder.rows.inviteButton.getText()))
                    holder.rows.inviteButton.setText(text);
            }
            // The tag carries the friend to the invite click listener, which reads it to start the
            // invite.
            holder.rows.inviteButton.setTag(recommendItem);
        }
        // Every bind sets the panel's state, because a recycled row may still show the panel of
        // its previous friend. Collapsed panels are also released.
        if (TextUtils.isEmpty(selectedQid) || !selectedQid.equals(holder.item.qid)) {
            if (holder.rows != null) {
                ViewHolder.RowViews rows = holder.rows;
                rows.userInfoView.setVisibility(View.GONE);
                rows.userInfoView.release();
            }
        } else {
            if (holder.rows != null) {
                ViewHolder.RowViews rows = holder.rows;
                rows.userInfoView.setVisibility(View.VISIBLE);
                rows.userInfoView.load(null, holder.item.qid, holder.item.nick, profileCache);
            }
            // The flag is cleared before the post, so only the first bind after a tap scrolls.
            // Later rebinds of the same expanded row do not.
            if (scrollPending) {
                scrollPending = false;
                handler.post(new ScrollToItemTask(this, pos));
            }
        }
    }

    public final void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public final void setStateChecker(InviteStateChecker checker) {
        this.stateChecker = checker;
    }

    @Override
    public final void clearCache(boolean release) {
        // Synchronized so the base cache and the profile cache are cleared together. Only release true
        // also drops the profile cache.
        synchronized (this) {
            super.clearCache(release);
            if (release) {
                profileCache.clear();
            }
            return;
        }
    }

    @Override
    public final String getCacheName() {
        return FriendListConstants.CACHE_NAME;
    }

    /**
     * Qid of the expanded row, or null when no row is expanded.
     */
    private String selectedQid;
    /**
     * Set by a row tap and consumed by the next bind of the selected row.
     */
    private boolean scrollPending;
    /**
     * Profile data shared by the expanded UserInfoView panels; clearCache(true) empties it.
     */
    private ListStates.ProfileCache profileCache;
    private Handler handler;
    /**
     * Attached to row roots only outside SMS mode.
     */
    private android.view.View.OnClickListener itemClickListener;

    @Override
    public final Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Row tag that holds the looked-up child views and the friend last bound to the row. The row
     * click listener reads the friend's qid from it.
     */
    public final class ViewHolder {

        public RowViews rows;
        public RecommendFriend item;

        public ViewHolder(View row) {
            rows = new RowViews(row);
        }

        public final class RowViews {

            public View root;
            public ImageView avatarView;
            public TextView nickView;
            public Button inviteButton;
            public TextView descView;
            public UserInfoView userInfoView;

            public RowViews(View v) {
                root = v;
                // These ids match the ones set in createItemView.
                avatarView = (ImageView)root.findViewById(10000012);
                nickView = (TextView)root.findViewById(10000050);
                inviteButton = (Button)root.findViewById(10000051);
                descView = (TextView)root.findViewById(10000061);
                userInfoView = (UserInfoView)root.findViewById(10000128);
                // Default label; bindItemView replaces it when a state checker is set.
                inviteButton.setText(inviteText);
                if (clickListener != null) {
                    inviteButton.setOnClickListener(clickListener);
                }
                if (smsMode) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                }
                // Only rows outside SMS mode can be tapped to expand.
                if (!InviteFriendAdapter.this.smsMode) {
                    root.setOnClickListener(itemClickListener);
                }
            }

        }

    }

}
