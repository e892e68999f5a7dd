/*
 * Fetches one page of recommended friends on a new thread and passes the reply JSON to a callback.
 * The request asks for 15 entries from a given offset, with the token, start and count among the
 * encrypted parameters. checkRelationshipResult turns the raw body into an HttpResult using the
 * same key. On a zero errno the recommusers array is filtered and rewritten: entries without a qid
 * or a usable display name are dropped, nick becomes the display name, and face is renamed avatar.
 * The callback runs on the worker thread.
 */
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
  /**
   * Created eagerly and holding no fields, so concurrent fetches share nothing through it.
   */
  private static RecommendInviteFetcher instance = new RecommendInviteFetcher();

  public static RecommendInviteFetcher getInstance()
  {
    return instance;
  }

  /**
   * start is the offset of the first entry wanted; each call starts its own thread and makes
   * exactly one onResult call, never on the UI thread.
   */
  public final void fetchRecommendations(final Context context, final RecommendCallback callback, final int start)
  {
    new Thread(new Runnable()
    {
      // Page size sent with every request.
      final int count = 15;

      public final void run()
      {
        AsyncRequester.ResultSupplier resultSupplier = new AsyncRequester.ResultSupplier()
        {
          public final HttpResult supply()
          {
            List plainParams = new ArrayList();
            String appId = DensityUtil.getAppId(context);
            String randomString = SocialUtils.generateUuid();
            String accessToken = UserInfo.getAccessToken();
            plainParams.add(new UiUtils.NameValuePair2("appid", appId));
            plainParams.add(new UiUtils.NameValuePair2("nonce", randomString));
            List secretParams = new ArrayList();
            secretParams.add(new UiUtils.NameValuePair2("access_token", accessToken));
            secretParams.add(new UiUtils.NameValuePair2("start", String.valueOf(start)));
            secretParams.add(new UiUtils.NameValuePair2("count", String.valueOf(count)));
            // Per-request key shared by buildUrl and checkRelationshipResult, which needs it
            // together with the url to read the reply.
            String key = SocialUtils.generateShortId();
            String url = SocialUtils.buildUrl("http://relation.example/9/friend/recommend?", plainParams, secretParams, secretParams, key);
            Logger.log("SocialModule.", "Plugin.RecommendInvitableFetcher", "url = ", url);
            String httpRet = HttpAgent.doGet(context, url);
            return SocialUtils.checkRelationshipResult("Plugin.RecommendInvitableFetcher", context, httpRet, key, url);
          }
        };

        HttpResult httpResult = AsyncRequester.request(context, resultSupplier);
        JSONObject result = null;
        // Without a parsed JSON body the callback gets null.
        if ((httpResult != null) && (httpResult.json != null))
        {
          try
          {
            JSONObject reply = httpResult.json;
            // A non-zero errno skips filtering; the reply is still delivered unchanged.
            if (reply.optInt("errno", -1) == 0)
            {
              JSONObject data = reply.getJSONObject("data");
              if (data != null) {
                // A failure while filtering is only logged; the reply is still delivered, with the
                // original array and possibly some entries already rewritten.
                try
                {
                  JSONArray shownUsers = new JSONArray();
                  JSONArray recommUsers = data.getJSONArray("recommusers");
                  int i = 0;
                  while (i < recommUsers.length())
                  {
                    JSONObject user = recommUsers.getJSONObject(i);
                    String qid = user.optString("qid", "");
                    if (!TextUtils.isEmpty(qid)) {
                      String phone = user.optString("phone", "");
                      if (!TextUtils.isEmpty(phone))
                        phone = SocialUtils.getPhoneFromMd5OnlyCache(context, phone);
                      String serverNick = user.optString("nick", "");
                      boolean noServerNick = TextUtils.isEmpty(serverNick);
                      String nick = SocialUtils.getDisplayName(context, serverNick, qid, phone, null, false);
                      // Keeps a user when a display name exists and either it does not start with
                      // the 无名大侠 placeholder or the server sent its own nick; so a name that only
                      // falls back to the placeholder is dropped.
                      if((!TextUtils.isEmpty(nick)) && ((!nick.startsWith("无名大侠")) || (!noServerNick))){
                        user.put("nick", nick);
                        // face is moved to avatar, which is empty when the server sent no face.
                        user.put("avatar", user.has("face") ? user.optString("face", "") : "");
                        if (user.has("face"))
                          user.remove("face");
                        shownUsers.put(user);
                      }
                    }
                    i++;
                  }
                  // The new array holds only the kept users, in server order.
                  data.remove("recommusers");
                  data.put("recommusers", shownUsers);
                } catch (Exception e) {
                  ErrorLog.log("Plugin.RecommendInvitableFetcher", "", e);
                }
              }
            }
            // Any zero-errno reply is passed on, whether or not its filtering succeeded; an
            // exception before this line leaves the result null.
            result = reply;
          } catch (Exception e) {
            // failure is reported below with a null result
          }
        }
        callback.onResult(result);
      }
    }).start();
  }

  public static abstract interface RecommendCallback
  {
    public abstract void onResult(JSONObject result);
  }
}
