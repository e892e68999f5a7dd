/*
 * Entry point for a get-user-data dispatch. It holds the user id and source to look up, and on
 * each dispatch it starts a new UserDataTask that reports through the given callback.
 */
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

  public UserDataHandler(String userId, String source)
  {
    this.userId = userId;
    this.source = source;
  }

  @Override
  public final void dispatch(Context context, Intent intent, IDispatcherCallback callback)
  {
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "begin GetUserDataTask... ");
    // A new task is created per call because an AsyncTask instance can be executed only once.
    new UserDataTask(this, context, intent, callback).execute(new Void[0]);
  }
}
