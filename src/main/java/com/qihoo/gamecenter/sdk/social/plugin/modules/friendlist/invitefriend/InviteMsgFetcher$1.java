package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.utils.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.AsyncRequester;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

public final class InviteMsgFetcher$1
        implements AsyncRequester.ParamsSupplier
{
    final Context context;
    final String phone;
    final String content;
    final String prefix;

    public InviteMsgFetcher$1(Context paramContext, String paramString1, String paramString2, String paramString3)
    {
        this.context = paramContext;
        this.phone = paramString1;
        this.content = paramString2;
        this.prefix = paramString3;
    }

    public final String supply()
    {
        List localList1 = new ArrayList();
        String appId = DensityUtil.getAppId(context);
        String nonce = SocialUtils.createNonce();
        String accessToken = UserInfo.getAccessToken();
        localList1.add(new UiUtils.NameValuePair2("appid", appId));
        localList1.add(new UiUtils.NameValuePair2("nonce", nonce));
        List localList2 = new ArrayList();
        localList2.add(new UiUtils.NameValuePair2("access_token", accessToken));
        if (!TextUtils.isEmpty(phone))
            localList2.add(new UiUtils.NameValuePair2("phone", phone));
        String key = SocialUtils.createRequestKey();
        String url = SocialUtils.buildUrl("http://relation.example/9/friend/invitemsg?", localList1, localList2, localList2, key);
        Logger.log("SocialModule.", "Plugin.InviteMsgFetcher", "url = ", url);
        String httpRet = HttpAgent.doGet(context, url);
        if (TextUtils.isEmpty(httpRet))
            return null;
        String serverRet = SocialUtils.decryptResponse(httpRet, key);
        Logger.log("SocialModule.", "Plugin.InviteMsgFetcher", "server_ret = ", serverRet);
        return InviteMsgFetcher.buildInviteMessage(context, serverRet, content, prefix);
    }
}
