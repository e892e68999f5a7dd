package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InviteMsgFetcher
{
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
                            nick = j == 0 ? "和" + nick : "、" + nick;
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
            ErrorLogger.log("Plugin.InviteMsgFetcher", "" ,localException);
            Logger.log("SocialModule.","Plugin.InviteMsgFetcher", "exception in parseInviteMsgFromServerRet", localException.getLocalizedMessage());
        }

        return null;
    }
}
