package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AsyncRequester;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class UserDataTask extends AsyncTask<Void, Void, String>
{
  final IDispatcherCallback callback;
  final Context context;
  final UserDataHandler handler;
  final Intent intent;
  private int pendingCount = 0;

  UserDataTask(UserDataHandler paramUserDataHandler, Context paramContext, Intent paramIntent, IDispatcherCallback paramIDispatcherCallback)
  {
    this.handler = paramUserDataHandler;
    this.context = paramContext;
    this.intent = paramIntent;
    this.callback = paramIDispatcherCallback;
  }

  @Override
  protected final String doInBackground(Void[] paramArrayOfVoid)
  {
    ProfileParamsProvider localProfileParamsProvider = new ProfileParamsProvider(this);
    return AsyncRequester.requestWithParams(this.context, localProfileParamsProvider);
  }

  @Override
  protected final void onPostExecute(String paramString)
  {
    String str2 = "GetUserInfoTask result is" + paramString;
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str2);
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        int i = new JSONObject(paramString).getInt("errno");
        String str4 = "result  is " + paramString;
        Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str4);
        String str6 = "errno  is " + i;
        Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str6);
        this.callback.onFinished(paramString);
        return;
      }
      catch (JSONException localJSONException)
      {
        // a response without a readable errno is reported as a failed request
      }
    }
    paramString = SocialUtils.buildErrorJson(400, "http request exception");
    this.callback.onFinished(paramString);
  }
}
