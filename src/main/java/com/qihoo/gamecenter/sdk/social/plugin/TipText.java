/*
 * Looks a key up as a string resource in the app's own package. The key's bare name is shown when
 * there is no app context or no such resource.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

/**
 * The social screens' texts: string resources of the same names as the keys.
 */
public final class TipText {
    public enum Key {
        network_not_connected,
        social_invite_setting_title,
        social_invite_setting_save,
        social_consent_contacts,
        social_consent_nick,
        social_sms_confirm_title,
        social_sms_confirm_text,
        social_sms_confirm_hide,
        social_ok
    }

    private TipText() {
    }

    public static String get(Key key) {
        Context context = UiUtils.appContext();
        // A null context leaves id at 0 and is never touched, because getIdentifier also gives 0
        // for an unknown name. For example, Key.social_ok then reads "social_ok".
        int id = context == null ? 0 : context.getResources().getIdentifier(key.name(), "string", context.getPackageName());
        return id == 0 ? key.name() : context.getString(id);
    }
}
