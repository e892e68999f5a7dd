package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public final class UserDataHandler
  implements ModuleLauncher.DispatchHandler
{
  final String source;
  final String userId;

  public UserDataHandler(String paramString1, String paramString2)
  {
    this.userId = paramString1;
    this.source = paramString2;
  }

  @Override
  public final void dispatch(Context paramContext, Intent paramIntent, IDispatcherCallback paramIDispatcherCallback)
  {
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "begin GetUserDataTask... ");
    new UserDataTask(this, paramContext, paramIntent, paramIDispatcherCallback).execute(new Void[0]);
  }
}
