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

  ProfileParamsProvider(UserDataTask paramUserDataTask)
  {
    this.task = paramUserDataTask;
  }

  @Override
  public final String buildRequest()
  {
    String localObject = null;
    if (TextUtils.isEmpty(this.task.handler.userId))
    {
      localObject = SocialUtils.buildErrorJson(400, "sdk params invalid");
      return localObject;
    }
    String str1 = AppIdResolver.resolveAppId(this.task.context, this.task.intent);
    ArrayList localArrayList = new ArrayList();
    UiUtils.NameValuePair2 localNameValuePair21 = new UiUtils.NameValuePair2("nonce", SocialUtils.generateUuid());
    localArrayList.add(localNameValuePair21);
    UiUtils.NameValuePair2 localNameValuePair22 = new UiUtils.NameValuePair2("appid", str1);
    localArrayList.add(localNameValuePair22);
    String str2 = this.task.handler.userId;
    UiUtils.NameValuePair2 localNameValuePair23 = new UiUtils.NameValuePair2("uid", ParamEncoder.encode(str2));
    localArrayList.add(localNameValuePair23);
    String str3 = this.task.handler.source;
    UiUtils.NameValuePair2 localNameValuePair24 = new UiUtils.NameValuePair2("src", ParamEncoder.encode(str3));
    localArrayList.add(localNameValuePair24);
    // the same key signs the request and decodes the response
    String str4 = SocialUtils.generateShortId();
    String str5 = SocialUtils.buildSignedUrl("http://api.playhub.example/9/user/getprofile?", localArrayList, null, null, str4);
    String str6 = this.task.handler.userId;
    String str7 = "GetUserDataTask uid = " + str6;
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str7);
    String str8 = this.task.handler.source;
    String str9 = "GetUserDataTask src = " + str8;
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str9);
    String str10 = "appid = " + str1;
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str10);
    String str11 = "GetUserDataTask url = " + str5;
    Logger.log("SocialModule.", "Plugin.Profile.GetUserDataTask", str11);
    String str12 = HttpAgent.request(this.task.context, str5);
    if (!TextUtils.isEmpty(str12))
    {
      localObject = SocialUtils.decryptFromBase64Des(str12, str4);
    }
    return localObject;
  }
}
