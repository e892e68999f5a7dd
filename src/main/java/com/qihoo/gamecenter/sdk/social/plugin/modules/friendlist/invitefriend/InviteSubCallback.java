/*
 * Callbacks from invite sub-views: show the empty panel or friend count.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

public interface InviteSubCallback
{
  public abstract void onShowEmpty(String message);
  public abstract void onCountChanged(int friendCount, int maxFriendCount);
}
