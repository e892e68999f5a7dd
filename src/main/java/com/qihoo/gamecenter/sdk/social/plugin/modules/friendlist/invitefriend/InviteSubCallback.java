package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

public interface InviteSubCallback
{
  public abstract void onShowEmpty(String paramString);
  public abstract void onCountChanged(int paramInt1, int paramInt2);
}
