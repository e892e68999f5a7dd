/*
 * Each mark turns pkg plus each non-empty id into one string key in a set. A lookup succeeds when
 * either key is present, so a friend marked with qid and phone is still found when only the phone
 * is known. Every public method locks the instance. Only clearPending removes anything.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Which friends have an invite under way and which are invited, by the game's package and the
 * friend's qid or phone (either one found is enough).
 */
public final class InviteStateChecker {
    private final Set<String> pending = new HashSet<String>();
    private final Set<String> invited = new HashSet<String>();

    /**
     * For example, put(set, "g", "7", "") adds only "g|qid|7".
     */
    private static void put(Set<String> set, String pkg, String qid, String phone) {
        if (!TextUtils.isEmpty(qid)) {
            set.add(pkg + "|qid|" + qid);
        }
        if (!TextUtils.isEmpty(phone)) {
            set.add(pkg + "|phone|" + phone);
        }
    }

    /**
     * There is no empty check here. A null id builds "g|qid|null", which put never adds, so the
     * remove changes nothing.
     */
    private static void remove(Set<String> set, String pkg, String qid, String phone) {
        set.remove(pkg + "|qid|" + qid);
        set.remove(pkg + "|phone|" + phone);
    }

    /**
     * The isEmpty checks keep an empty id from matching through a key that happened to be stored.
     */
    private static boolean has(Set<String> set, String pkg, String qid, String phone) {
        return (!TextUtils.isEmpty(qid) && set.contains(pkg + "|qid|" + qid))
                || (!TextUtils.isEmpty(phone) && set.contains(pkg + "|phone|" + phone));
    }

    public synchronized void markPending(String pkg, String qid, String phone) {
        put(pending, pkg, qid, phone);
    }

    public void markInviting(String pkg, String qid, String phone) {
        markPending(pkg, qid, phone);
    }

    public synchronized void clearPending(String pkg, String qid, String phone) {
        remove(pending, pkg, qid, phone);
    }

    public synchronized void markInvited(String pkg, String qid, String phone) {
        put(invited, pkg, qid, phone);
    }

    public synchronized boolean isInviting(String pkg, String qid, String phone) {
        return has(pending, pkg, qid, phone);
    }

    public synchronized boolean isInvited(String pkg, String qid, String phone) {
        return has(invited, pkg, qid, phone);
    }
}
