package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.os.Build;

public final class FriendListSwitch {
    private FriendListSwitch() {
    }

    /** The friend lists' windows are drawn with hardware acceleration where the system has it. */
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
