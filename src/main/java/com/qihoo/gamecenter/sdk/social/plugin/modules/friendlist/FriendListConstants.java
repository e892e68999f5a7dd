package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

public final class FriendListConstants {
    /** The image cache of the friend lists' avatars. */
    public static final String CACHE_NAME = "friend_avatars";

    private FriendListConstants() {
    }
}
