/*
 * Runs the profile request off the main thread and hands its JSON to the dispatcher callback.
 * doInBackground passes AsyncRequester a ProfileParamsProvider bound to this task. onPostExecute
 * runs on the main thread and forwards the result only when it parses as JSON with an integer
 * errno, whatever that errno is. In every other case it sends a 400 error JSON instead.
 */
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

  UserDataTask(UserDataHandler handler, Context context, Intent intent, IDispatcherCallback callback)
  {
    this.handler = handler;
    this.context = context;
    this.intent = intent;
    this.callback = callback;
  }

  @Override
  protected final String doInBackground(Void[] params)
  {
    ProfileParamsProvider paramsProvider = new ProfileParamsProvider(this);
    // The provider reads handler, context and intent back from this task's package-visible fields.
    return AsyncRequester.requestWithParams(this.context, paramsProvider);
  }

  @Override
  protected final void onPostExecute(String result)
  {
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "GetUserInfoTask result is" + result);
    if (!TextUtils.isEmpty(result))
    {
      try
      {
        // errno is read only to confirm it exists and is numeric, so a nonzero errno is still
        // passed to the callback unchanged.
        int errno = new JSONObject(result).getInt("errno");
        Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "result  is " + result);
        Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "errno  is " + errno);
        this.callback.onFinished(result);
        return;
      }
      catch (JSONException e)
      {
        // a response without a readable errno is reported as a failed request
      }
    }
    // Reached for a null or empty result and for one that fails to parse, so the callback always
    // gets some JSON.
    result = SocialUtils.buildErrorJson(400, "http request exception");
    this.callback.onFinished(result);
  }
}
