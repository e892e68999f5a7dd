/*
 * Builds, sends and decodes the signed get-profile request for one UserDataTask, acting as the
 * ParamsSupplier that AsyncRequester calls. It reads the user id and source from the task's
 * handler and the app id from the task's context and intent, then adds a random nonce. It signs
 * the URL with a fresh short key, fetches it through HttpAgent, and decrypts the reply with that
 * same key.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AppIdResolver;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AsyncRequester;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;

final class ProfileParamsProvider
  implements AsyncRequester.ParamsSupplier
{
  final UserDataTask task;

  ProfileParamsProvider(UserDataTask task)
  {
    this.task = task;
  }

  @Override
  public final String buildRequest()
  {
    String response = null;
    // Without a user id no request is sent, and the caller gets a 400 error JSON instead.
    if (TextUtils.isEmpty(this.task.handler.userId))
    {
      response = SocialUtils.buildErrorJson(400, "sdk params invalid");
      return response;
    }
    String appId = AppIdResolver.resolveAppId(this.task.context, this.task.intent);
    // The parameters go in the order nonce, appid, uid, src, and only uid and src pass through
    // ParamEncoder.
    ArrayList params = new ArrayList();
    params.add(new UiUtils.NameValuePair2("nonce", SocialUtils.generateUuid()));
    params.add(new UiUtils.NameValuePair2("appid", appId));
    String userId = this.task.handler.userId;
    params.add(new UiUtils.NameValuePair2("uid", ParamEncoder.encode(userId)));
    String source = this.task.handler.source;
    params.add(new UiUtils.NameValuePair2("src", ParamEncoder.encode(source)));
    // the same key signs the request and decodes the response
    String key = SocialUtils.generateShortId();
    String url = SocialUtils.buildSignedUrl("http://api.playhub.example/9/user/getprofile?", params, null, null, key);
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "GetUserDataTask uid = " + this.task.handler.userId);
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "GetUserDataTask src = " + this.task.handler.source);
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "appid = " + appId);
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", "GetUserDataTask url = " + url);
    String httpRet = HttpAgent.request(this.task.context, url);
    // A null or empty HTTP reply skips decryption, so null is returned and the task later turns it
    // into an error.
    if (!TextUtils.isEmpty(httpRet))
    {
      response = SocialUtils.decryptFromBase64Des(httpRet, key);
    }
    return response;
  }
}
