package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * A row of a friend list; the list loads its avatar from avatarUrl.
 */
public abstract class FriendItem {
    public String avatarUrl;
}
