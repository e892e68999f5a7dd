/*
 * Shows two consent rows, each with a check box, and a save button. The choices live only in the
 * control's two flags until save. The flags start from the stored consents when the content is
 * built, and each tap flips one flag and redraws both boxes. Save compares the flags with the
 * stored values before writing them, then answers the caller and finishes. Back answers false and
 * writes nothing.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.social.plugin.TipText;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.TitleBarActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.res.ViewStyler;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

/**
 * Function code 529 (FUNC_CODE_INVITE_SETTING): the invite settings, the player's two consents as
 * the consent panel words them (access to the contacts; the recipient's name in the invite SMS,
 * which needs the first). Save stores them and closes with {"errno":0, "data":
 * {"contactsSettingChanged": whether they changed}}; back closes with false.
 */
public final class InviteSettingLayer implements ModuleLauncher.ActivityModule {
    @Override
    public void run(ControlHost host, Intent intent) {
        ((CallbackActivity) host).setActivityControl(new SettingControl(host, intent));
    }

    static final class SettingControl extends TitleBarActivityControl implements View.OnClickListener {
        /**
         * The rows' check boxes; onClick tells the access row from the nick row by comparing the
         * tapped view with accessIcon's parent.
         */
        private ImageView accessIcon;
        private ImageView nickIcon;
        private View saveButton;
        /**
         * Staged choices, read from the stored consents in createContent and written only when
         * save is tapped.
         */
        private boolean access;
        private boolean nick;

        SettingControl(ControlHost host, Intent intent) {
            super(host, intent);
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            super.onCreateControl(bundle);
            setTitleText(TipText.get(TipText.Key.social_invite_setting_title));
        }

        @Override
        protected View createContent(Context context) {
            access = ContactsAuthHelper.isAuthorized(context);
            nick = ContactsAuthHelper.isAddNick(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            accessIcon = addRow(layout, TipText.get(TipText.Key.social_consent_contacts));
            nickIcon = addRow(layout, TipText.get(TipText.Key.social_consent_nick));
            Button save = new Button(context);
            save.setText(TipText.get(TipText.Key.social_invite_setting_save));
            save.setTextColor(Color.WHITE);
            save.setTextSize(1, TextSizes.body);
            ViewStyler.applyStateBackground(save, 0xC0000035, 0xC0000036, 0xC0000034);
            save.setOnClickListener(this);
            // -1 is MATCH_PARENT, so the button fills the width less 44dp on each side, is 38dp
            // high and sits 20dp below the rows; text size unit 1 is dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, SocialUtils.dpToPx(context, 38));
            int margin = SocialUtils.dpToPx(context, 44);
            params.setMargins(margin, SocialUtils.dpToPx(context, 20), margin, 0);
            layout.addView(save, params);
            saveButton = save;
            // Draws both boxes for the stored values before the first tap.
            showChoices();
            return layout;
        }

        /**
         * Builds one tappable row: a 24dp box, then the label, padded 12dp on every side but the
         * bottom. The whole row, not the icon, gets the click listener, and the returned icon is
         * what showChoices restyles.
         */
        private ImageView addRow(LinearLayout layout, String label) {
            Context context = layout.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int pad = SocialUtils.dpToPx(context, 12);
            row.setPadding(pad, pad, pad, 0);
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(SocialUtils.dpToPx(context, 24), SocialUtils.dpToPx(context, 24)));
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.parseColor("#333333"));
            text.setTextSize(1, TextSizes.body);
            text.setPadding(SocialUtils.dpToPx(context, 8), 0, 0, 0);
            row.addView(text);
            row.setOnClickListener(this);
            layout.addView(row);
            return icon;
        }

        private void showChoices() {
            // Per ViewStyler's table, 0x40000005 is the checked box and 0x40000006 the empty one.
            ViewStyler.applyStyle(accessIcon, access ? 0x40000005 : 0x40000006);
            ViewStyler.applyStyle(nickIcon, nick ? 0x40000005 : 0x40000006);
        }

        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                // changed must be worked out before commit writes the staged flags, or it would
                // compare them with themselves and always be false; e.g. stored access true and
                // nick false, with nick staged true, gives true.
                boolean changed = access != ContactsAuthHelper.isAuthorized(activity)
                        || nick != ContactsAuthHelper.isAddNick(activity);
                ContactsAuthHelper.getInstance().setAccessContacts(activity, access);
                ContactsAuthHelper.getInstance().setAddNick(activity, nick);
                // commit writes both flags under the current player's keys and, when access ends
                // up granted, starts the contacts' phone index.
                ContactsAuthHelper.getInstance().commit(activity);
                close(changed);
            } else if (v == accessIcon.getParent()) {
                access = !access;
                nick = nick && access;
            } else {
                nick = !nick;
                access = access || nick;
            }
            // Runs after save too, just before the activity goes away.
            showChoices();
        }

        /**
         * Hands the result JSON to the caller before finishing the activity.
         */
        private void close(boolean changed) {
            ((CallbackActivity) activity).execCallback("{\"errno\":0, \"data\":{\"contactsSettingChanged\":" + changed + "}}");
            activity.finish();
        }

        @Override
        public void goBack() {
            close(false);
        }
    }
}
