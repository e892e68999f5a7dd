/*
 * One recommended user built by parseResponse from a recommusers entry; qid keys selection and
 * invite state.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;

public class RecommendFriend extends FriendItem {
    public String desc;
    public String nick;
    public String phone;
    public String qid;
}
