package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

/**
 * A contact in the contacts tab; the invite list shows it as it shows a recommended friend.
 */
public final class ContactItem extends RecommendFriend {
    public String avatar;
}
