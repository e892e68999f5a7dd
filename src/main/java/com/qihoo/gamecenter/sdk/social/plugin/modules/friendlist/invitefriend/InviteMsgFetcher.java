/*
 * Builds the text of an invite SMS. fetchInviteMsg sends a GET for the logged-in user to the
 * relation server's invite endpoint, passing the access token and the optional phone among the
 * encrypted parameters. It decrypts the reply with the same per-request key and passes it to
 * buildInviteMessage. That method assembles the recipient's name, "我", friend nicknames, the
 * invite text and an app-origin tag within a 70-character budget. Parts that would overflow are
 * dropped whole rather than cut.
 */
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
                List plainParams = new ArrayList();
                String appId = DensityUtil.getAppId(context);
                String nonce = SocialUtils.generateUuid();
                String accessToken = UserInfo.getAccessToken();
                plainParams.add(new UiUtils.NameValuePair2("appid", appId));
                plainParams.add(new UiUtils.NameValuePair2("nonce", nonce));
                List secretParams = new ArrayList();
                secretParams.add(new UiUtils.NameValuePair2("access_token", accessToken));
                // The phone is only sent when non-empty; without it the request carries just the
                // token among the encrypted parameters.
                if (!TextUtils.isEmpty(phone))
                    secretParams.add(new UiUtils.NameValuePair2("phone", phone));
                // A fresh key per request; buildUrl gets it and the reply is decrypted with it, so
                // both steps must use this same value.
                String key = SocialUtils.generateShortId();
                String url = SocialUtils.buildUrl("http://relation.example/9/friend/invitemsg?", plainParams, secretParams, secretParams, key);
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

    /**
     * Returns null for an empty reply, a non-zero or missing errno, empty invite text, or any JSON
     * error, which is logged in the catch below.
     */
    static String buildInviteMessage(Context context, String serverRet, String content, String prefix)
    {
        if (TextUtils.isEmpty(serverRet))
            return null;

        try
        {
            JSONObject reply = new JSONObject(serverRet);
            if (reply.optInt("errno", -1) == 0)
            {
                JSONObject data = reply.getJSONObject("data");
                // Text supplied by the caller wins; the server's content is only used when the
                // caller passed none.
                String inviteText = content;
                if(TextUtils.isEmpty(content))
                    inviteText = data.getString("content");

                prefix = TextUtils.isEmpty(prefix) ? "" : prefix;
                if(!TextUtils.isEmpty(inviteText))
                {
                    // The budget starts with "我" plus the invite text; that text is always
                    // included, even if it alone exceeds 70.
                    int msgLength = "我".length() + inviteText.length();

                    boolean bHasPhoneNum = false;
                    if(!TextUtils.isEmpty(prefix))
                    {
                        ContactsAuthHelper.getInstance();
                        // The name prefix is used only when contacts access is authorized and it
                        // still fits in 70.
                        if((ContactsAuthHelper.isAuthorized(context)) && (msgLength + prefix.length() <= 70))
                        {
                            bHasPhoneNum = true;
                            msgLength += prefix.length();
                        }
                    }
                    List<String> list = new ArrayList();
                    JSONArray users = data.getJSONArray("users");
                    int j = 0;
                    int k = users.length();

                    while (j < k)
                    {
                        String nick = users.getJSONObject(j).getString("nick");
                        if (!TextUtils.isEmpty(nick)) {
                            // The first nickname is joined with "和" and later ones with "、", so
                            // nicks A and B become "和A、B".
                            nick = list.isEmpty() ? "和" + nick : "、" + nick;
                            // Stops at the first nickname that would overflow, without trying
                            // shorter ones after it. Example: 60-char text gives 61, a 5-char
                            // prefix gives 66, "和阿强" gives 69, and the next "、小红" would make 72,
                            // so the loop ends.
                            if(msgLength + nick.length() > 70)
                            {
                                break;
                            }
                            list.add(nick);
                            msgLength += nick.length();
                        }
                        j = j + 1;
                    }
                    StringBuilder builder = new StringBuilder();
                    if (bHasPhoneNum) {
                        builder.append(prefix);
                    }
                    builder.append("我");
                    Iterator iterator = list.iterator();
                    while(iterator.hasNext()){
                        String name = (String)iterator.next();
                        builder.append(name);
                    }
                    builder.append(inviteText);

                    // The origin tag is added last and only if it fits, judged against the running
                    // total; it is not counted further since nothing follows it.
                    String fromApp = UserInfo.getAppName();
                    if(TextUtils.isEmpty(fromApp)){
                        fromApp = "";
                    }else {
                        fromApp = " 来自：" + fromApp;
                    }

                    if (msgLength + fromApp.length() <= 70)
                    {
                        builder.append(fromApp);
                    }
                    return builder.toString();
                }
            }
        }
        catch(Exception e)
        {
            ErrorLog.log("Plugin.InviteMsgFetcher", "" ,e);
            Logger.log("SocialModule.","Plugin.InviteMsgFetcher", "exception in parseInviteMsgFromServerRet", e.getLocalizedMessage());
        }

        return null;
    }
}
