package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;

/**
 * The player's two consents, kept per player: access to the contacts, and the recipient's name in
 * an invite SMS. The setters stage a choice; commit stores it, and a granted access starts the
 * contacts' phone index.
 */
public final class ContactsAuthHelper {
    private static ContactsAuthHelper instance;
    private Boolean accessContacts;
    private Boolean addNick;

    private ContactsAuthHelper() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ContactsAuthHelper();
        }
    }

    public static synchronized ContactsAuthHelper getInstance() {
        init();
        return instance;
    }

    private static String key(String consent) {
        return "contacts_auth_" + consent + "_" + UserInfo.getUserId();
    }

    public static boolean isAuthorized(Context context) {
        return PreferenceHelper.getBoolean(context, key("access"));
    }

    public static boolean isAddNick(Context context) {
        return PreferenceHelper.getBoolean(context, key("nick"));
    }

    public void setAccessContacts(Context context, boolean access) {
        accessContacts = access;
    }

    public void setAddNick(Context context, boolean add) {
        addNick = add;
    }

    public void commit(Context context) {
        if (accessContacts != null) {
            PreferenceHelper.putBoolean(context, key("access"), accessContacts);
        }
        if (addNick != null) {
            PreferenceHelper.putBoolean(context, key("nick"), addNick);
        }
        accessContacts = null;
        addNick = null;
        if (isAuthorized(context)) {
            SocialUtils.initContactCache(context);
        }
    }
}
