package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * One entry of a friend or contact list as the handler answers it.
 */
public final class FriendInfo {
    public String qid;
    public String nick;
    public String phone;
    public String face;
    public String group;
    public String weiboNick;
    public String uid;
    public String avatar;
    public int sortKey;
    public boolean invited;
}
