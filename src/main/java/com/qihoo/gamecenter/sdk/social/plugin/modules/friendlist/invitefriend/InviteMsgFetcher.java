package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AsyncRequester;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InviteMsgFetcher
{
    /**
     * The invite SMS to phone, from the relation server's invite text (or content when given) and
     * the player's friends there, with prefix (the recipient's name) in front; null when the
     * server gives none. Blocking: call it on a worker thread.
     */
    static String fetchInviteMsg(final Context context, final String phone, final String content, final String prefix)
    {
        return AsyncRequester.requestWithParams(context, new AsyncRequester.ParamsSupplier()
        {
            public final String buildRequest()
            {
                List localList1 = new ArrayList();
                String appId = DensityUtil.getAppId(context);
                String nonce = SocialUtils.generateUuid();
                String accessToken = UserInfo.getAccessToken();
                localList1.add(new UiUtils.NameValuePair2("appid", appId));
                localList1.add(new UiUtils.NameValuePair2("nonce", nonce));
                List localList2 = new ArrayList();
                localList2.add(new UiUtils.NameValuePair2("access_token", accessToken));
                if (!TextUtils.isEmpty(phone))
                    localList2.add(new UiUtils.NameValuePair2("phone", phone));
                String key = SocialUtils.generateShortId();
                String url = SocialUtils.buildUrl("http://relation.example/9/friend/invitemsg?", localList1, localList2, localList2, key);
                Logger.log("SocialModule.", "Plugin.InviteMsgFetcher", "url = ", url);
                String httpRet = HttpAgent.doGet(context, url);
                if (TextUtils.isEmpty(httpRet))
                    return null;
                String serverRet = SocialUtils.decryptFromBase64Des(httpRet, key);
                Logger.log("SocialModule.", "Plugin.InviteMsgFetcher", "server_ret = ", serverRet);
                return InviteMsgFetcher.buildInviteMessage(context, serverRet, content, prefix);
            }
        });
    }

    static String buildInviteMessage(Context paramContext, String paramString1, String paramString2, String paramString3)
    {
        if (TextUtils.isEmpty(paramString1))
            return null;

        try
        {
            JSONObject localJSONObject = new JSONObject(paramString1);
            if (localJSONObject.optInt("errno", -1) == 0)
            {
                JSONObject localData = localJSONObject.getJSONObject("data");
                String str = paramString2;
                if(TextUtils.isEmpty(paramString2))
                    str = localData.getString("content");

                paramString3 = TextUtils.isEmpty(paramString3) ? "" : paramString3;
                if(!TextUtils.isEmpty(str))
                {
                    int i = "我".length() + str.length();

                    boolean bHasPhoneNum = false;
                    if(!TextUtils.isEmpty(paramString3))
                    {
                        ContactsAuthHelper.getInstance();
                        if((ContactsAuthHelper.isAuthorized(paramContext)) && (i + paramString3.length() <= 70))
                        {
                            bHasPhoneNum = true;
                            i += paramString3.length();
                        }
                    }
                    List<String> list = new ArrayList();
                    JSONArray users = localData.getJSONArray("users");
                    int j = 0;
                    int k = users.length();

                    while (j < k)
                    {
                        String nick = users.getJSONObject(j).getString("nick");
                        if (!TextUtils.isEmpty(nick)) {
                            nick = list.isEmpty() ? "和" + nick : "、" + nick;
                            if(i + nick.length() > 70)
                            {
                                break;
                            }
                            list.add(nick);
                            i += nick.length();
                        }
                        j = j + 1;
                    }
                    StringBuilder builder = new StringBuilder();
                    if (bHasPhoneNum) {
                        builder.append(paramString3);
                    }
                    builder.append("我");
                    Iterator iterator = list.iterator();
                    while(iterator.hasNext()){
                        String name = (String)iterator.next();
                        builder.append(name);
                    }
                    builder.append(str);

                    String str3 = UserInfo.getAppName();
                    if(TextUtils.isEmpty(str3)){
                        str3 = "";
                    }else {
                        str3 = " 来自：" + str3;
                    }

                    if (i + str3.length() <= 70)
                    {
                        builder.append(str3);
                    }
                    return builder.toString();
                }
            }
        }
        catch(Exception localException)
        {
            ErrorLog.log("Plugin.InviteMsgFetcher", "" ,localException);
            Logger.log("SocialModule.","Plugin.InviteMsgFetcher", "exception in parseInviteMsgFromServerRet", localException.getLocalizedMessage());
        }

        return null;
    }
}
