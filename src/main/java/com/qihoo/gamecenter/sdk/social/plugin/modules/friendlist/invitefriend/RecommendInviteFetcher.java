package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AsyncRequester;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RecommendInviteFetcher
{
  private static RecommendInviteFetcher instance = new RecommendInviteFetcher();

  public static RecommendInviteFetcher getInstance()
  {
    return instance;
  }

  public final void fetchRecommendations(final Context paramContext, final RecommendCallback paramCallback, final int paramInt)
  {
    new Thread(new Runnable()
    {
      final int count = 15;

      public final void run()
      {
        AsyncRequester.ResultSupplier resultSupplier = new AsyncRequester.ResultSupplier()
        {
          public final HttpResult supply()
          {
            List localList1 = new ArrayList();
            String appId = DensityUtil.getAppId(paramContext);
            String randomString = SocialUtils.generateUuid();
            String accessToken = UserInfo.getAccessToken();
            localList1.add(new UiUtils.NameValuePair2("appid", appId));
            localList1.add(new UiUtils.NameValuePair2("nonce", randomString));
            List localList2 = new ArrayList();
            localList2.add(new UiUtils.NameValuePair2("access_token", accessToken));
            localList2.add(new UiUtils.NameValuePair2("start", String.valueOf(paramInt)));
            localList2.add(new UiUtils.NameValuePair2("count", String.valueOf(count)));
            String key = SocialUtils.generateShortId();
            String url = SocialUtils.buildUrl("http://relation.example/9/friend/recommend?", localList1, localList2, localList2, key);
            Logger.log("SocialModule.", "Plugin.RecommendInvitableFetcher", "url = ", url);
            String httpRet = HttpAgent.doGet(paramContext, url);
            return SocialUtils.checkRelationshipResult("Plugin.RecommendInvitableFetcher", paramContext, httpRet, key, url);
          }
        };

        HttpResult localHttpResult = AsyncRequester.request(paramContext, resultSupplier);
        JSONObject result = null;
        if ((localHttpResult != null) && (localHttpResult.json != null))
        {
          try
          {
            JSONObject localJSONObject = localHttpResult.json;
            if (localJSONObject.optInt("errno", -1) == 0)
            {
              JSONObject localJSONObject2 = localJSONObject.getJSONObject("data");
              if (localJSONObject2 != null) {
                try
                {
                  JSONArray localJSONArray1 = new JSONArray();
                  JSONArray localJSONArray2 = localJSONObject2.getJSONArray("recommusers");
                  int i = 0;
                  while (i < localJSONArray2.length())
                  {
                    JSONObject localJSONObject3 = localJSONArray2.getJSONObject(i);
                    String qid = localJSONObject3.optString("qid", "");
                    if (!TextUtils.isEmpty(qid)) {
                      String str1 = localJSONObject3.optString("phone", "");
                      if (!TextUtils.isEmpty(str1))
                        str1 = SocialUtils.getPhoneFromMd5OnlyCache(paramContext, str1);
                      String str2 = localJSONObject3.optString("nick", "");
                      boolean bool = TextUtils.isEmpty(str2);
                      String nick = SocialUtils.getDisplayName(paramContext, str2, qid, str1, null, false);
                      if((!TextUtils.isEmpty(nick)) && ((!nick.startsWith("无名大侠")) || (!bool))){
                        localJSONObject3.put("nick", nick);
                        localJSONObject3.put("avatar", localJSONObject3.has("face") ? localJSONObject3.optString("face", "") : "");
                        if (localJSONObject3.has("face"))
                          localJSONObject3.remove("face");
                        localJSONArray1.put(localJSONObject3);
                      }
                    }
                    i++;
                  }
                  localJSONObject2.remove("recommusers");
                  localJSONObject2.put("recommusers", localJSONArray1);
                } catch (Exception localException) {
                  ErrorLog.log("Plugin.RecommendInvitableFetcher", "", localException);
                }
              }
            }
            result = localJSONObject;
          } catch (Exception localException) {
            // failure is reported below with a null result
          }
        }
        paramCallback.onResult(result);
      }
    }).start();
  }

  public static abstract interface RecommendCallback
  {
    public abstract void onResult(JSONObject paramJSONObject);
  }
}
