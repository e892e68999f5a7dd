/*
 * Builds, in code, a vertical panel with two checkbox-style options for contacts authorization,
 * each an icon plus a label, along with hint texts, a confirm button and a privacy note. Two
 * boolean fields hold the choices. Each click on an icon or label flips one choice and re-styles
 * the icons as needed, keeping the rule that passing the recipient's name is on only while
 * contacts access is on. The confirm button writes both choices through ContactsAuthHelper,
 * commits them, then notifies the AuthCallback if one is set.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public class InviteFriendContactsAuthView extends LinearLayout {

    /**
     * Implemented by the host to learn that the choices were saved; called after the helper's
     * commit.
     */
    public interface AuthCallback {
        public void onConfirm();
    }

    private ViewStyler styler;
    private ImageView accessIcon;
    private TextView accessLabel;
    private ImageView nickIcon;
    private TextView nickLabel;
    private Button authButton;

    /**
     * The click handler keeps this invariant: if addNick is true, accessContacts is also true.
     */
    private boolean accessContacts;
    private boolean addNick;

    /**
     * May stay null; a confirm click then only saves the choices.
     */
    private AuthCallback callback;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * One listener serves all five clickable views and tells them apart by identity. Trace from
     * the initial state (access on, nick off): tapping the nick label turns nick on and leaves
     * access on. Tapping the access icon then turns access off and forces nick off too. Tapping
     * the nick icon again turns both back on.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (authButton == v) {
                Logger.log("SocialModule.", "Plugin.InviteFriendContactsAuthView", "doAuth Entry!");
                // mContext is the View's own context field. Both flags are staged and then saved
                // by commit before the callback runs.
                ContactsAuthHelper.getInstance().setAccessContacts(mContext, accessContacts);
                ContactsAuthHelper.getInstance().setAddNick(mContext, addNick);
                ContactsAuthHelper.getInstance().commit(mContext);
                if (null != callback) {
                    callback.onConfirm();
                }

            } else if (accessIcon == v || accessLabel == v) {
                accessContacts = !accessContacts;
                updateCheckIcon(accessIcon, accessContacts);
                if (!accessContacts) {
                    addNick = accessContacts;
                    updateCheckIcon(nickIcon, addNick);
                }

            } else if (nickIcon == v || nickLabel == v) {
                addNick = !addNick;
                updateCheckIcon(nickIcon, addNick);
                if (addNick) {
                    accessContacts = addNick;
                    updateCheckIcon(accessIcon, accessContacts);
                }
            }
            // Runs after every branch, including the confirm click, so the button is enabled
            // exactly while contacts access is chosen.
            Logger.log("SocialModule.", "Plugin.InviteFriendContactsAuthView", "access contacts = ", accessContacts, " add nick = ", addNick);
            authButton.setEnabled(accessContacts);
        }
    };


    /**
     * Picks one of two styles for the icon: the first for the checked state, the second for
     * unchecked.
     */
    private void updateCheckIcon(ImageView iv, boolean state) {
        styler.applyStyle(iv, state ? 1073741829 : 1073741830);
    }

    public InviteFriendContactsAuthView(Context context) {
        // Each row's icon and label are kept in fields so the shared click listener can match the
        // clicked view against them.
        super(context);
        styler = ViewStyler.from(context);
        LinearLayout l;
        LinearLayout.LayoutParams llp;
        TextView t;
        ImageView iv;

        // These are FrameLayout params, 320dp wide and centered horizontally, with the parent's
        // height, so they take effect when the panel sits in a FrameLayout.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(SocialUtils.dpToPx(context, 320.0F),
                LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        this.setLayoutParams(flp);
        this.setOrientation(LinearLayout.VERTICAL);

        // group one
        l = new LinearLayout(context);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = SocialUtils.dpToPx(context, 12.0F);
        llp.topMargin = SocialUtils.dpToPx(context, 20.0F);
        l.setLayoutParams(llp);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // icon
        iv = new ImageView(context);
        llp = new LinearLayout.LayoutParams(SocialUtils.dpToPx(context, 24.0F),
                SocialUtils.dpToPx(context, 24.0F));
        iv.setLayoutParams(llp);
        l.addView(iv);
        // label
        t = new TextView(context);
        // Label of the contacts access option; a click on it acts the same as a click on its icon.
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = SocialUtils.dpToPx(context, 8.0F);
        t.setLayoutParams(llp);
        t.setIncludeFontPadding(false);
        t.setTextColor(Color.parseColor("#333333"));
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.body);
        t.setText("授权访问通信录");
        l.addView(t);
        // set listener
        iv.setOnClickListener(clickListener);
        t.setOnClickListener(clickListener);
        // save reference
        accessIcon = iv;
        accessLabel = t;
        // add into parent
        this.addView(l);

        // sub hint
        t = new TextView(context);
        // Hint under the first option, indented 44dp (12dp row margin + 24dp icon + 8dp label
        // margin) so it lines up with the label text.
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = SocialUtils.dpToPx(context, 8.0F);
        llp.leftMargin = SocialUtils.dpToPx(context, 44.0F);
        llp.rightMargin = SocialUtils.dpToPx(context, 8.0F);
        t.setLayoutParams(llp);
        t.setIncludeFontPadding(false);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.caption);
        t.setTextColor(Color.parseColor("#777777"));
        t.setText("自动将通讯录中也在玩该游戏的人加为好友");
        this.addView(t);

        // group 2
        l = new LinearLayout(context);
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = SocialUtils.dpToPx(context, 12.0F);
        llp.topMargin = SocialUtils.dpToPx(context, 14.0F);
        l.setLayoutParams(llp);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // icon
        iv = new ImageView(context);
        llp = new LinearLayout.LayoutParams(SocialUtils.dpToPx(context, 24.0F),
                SocialUtils.dpToPx(context, 24.0F));
        iv.setLayoutParams(llp);
        nickIcon = iv;
        l.addView(nickIcon);
        // label
        t = new TextView(context);
        // Label of the option to put the recipient's name into the invite text message, with an
        // example of such a message in the hint below.
        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.leftMargin = SocialUtils.dpToPx(context, 8.0F);
        t.setLayoutParams(llp);
        t.setIncludeFontPadding(false);
        t.setTextColor(Color.parseColor("#333333"));
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.body);
        t.setText("授权邀请短信中传入对方名称");
        nickLabel = t;
        l.addView(nickLabel);
        // set listener
        nickIcon.setOnClickListener(clickListener);
        nickLabel.setOnClickListener(clickListener);
        // add into parent
        this.addView(l);

        // example hint
        t = new TextView(context);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = SocialUtils.dpToPx(context, 8.0F);
        llp.leftMargin = SocialUtils.dpToPx(context, 44.0F);
        llp.rightMargin = SocialUtils.dpToPx(context, 8.0F);
        t.setLayoutParams(llp);
        t.setIncludeFontPadding(false);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.caption);
        t.setTextColor(Color.parseColor("#777777"));
        t.setText("例：“大可，快来跟我一起玩吧~”");
        this.addView(t);

        // confirm button
        authButton = new Button(context);
        // Confirm button, inset 44dp on each side. Its three styles come from the styler, and the
        // click listener keeps its enabled state in step with accessContacts.
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                SocialUtils.dpToPx(context, 38.0F));
        llp.topMargin = SocialUtils.dpToPx(context, 14.0F);
        llp.leftMargin = SocialUtils.dpToPx(context, 44.0F);
        llp.rightMargin = SocialUtils.dpToPx(context, 44.0F);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        authButton.setLayoutParams(llp);
        authButton.setTextColor(Color.parseColor("#cccccc"));
        authButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.body);
        authButton.setText("开启授权");
        styler.applyStyle(authButton, -1073741771, -1073741770, -1073741772);
        authButton.setOnClickListener(clickListener);
        this.addView(authButton);

        // promise hint
        t = new TextView(context);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = SocialUtils.dpToPx(context, 8.0F);
        llp.leftMargin = SocialUtils.dpToPx(context, 44.0F);
        llp.rightMargin = SocialUtils.dpToPx(context, 28.0F);
        t.setLayoutParams(llp);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.caption);
        t.setTextColor(Color.parseColor("#777777"));
        t.setText("我们承诺：绝对不会泄露您的隐私，仅使用通信录标识码进行好友关系匹配");
        this.addView(t);

        // set initial state
        accessContacts = true;
        // Initial choices are contacts access on and name passing off, which satisfies the
        // invariant and leaves the button enabled.
        updateCheckIcon(accessIcon, accessContacts);
        addNick = false;
        updateCheckIcon(nickIcon, addNick);
        authButton.setEnabled(true);
    }
}
