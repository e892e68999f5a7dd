package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.ContactsAuthHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function code 517 (FUNC_CODE_INVITE_FRIEND_BATCH): invites one friend through the relation
 * server, which records the invite and answers its status (1 invited, 0 failed, 2 the player's
 * friend limit, 3 the friend's, 4 friends already). By "qid" it is a free invite inside the
 * platform ("from" tells where it came from). By "phone" it is an SMS invite: on status 1 the
 * invite text (InviteMsgFetcher: "sms" or the server's text, the recipient's "nick_name" in front
 * when the player allowed it) goes out as an SMS from this phone. The callback (it may be null)
 * hears the server's answer {"errno", "errmsg", "data":{"status", "msg"}} on the main thread.
 */
public final class InviteFriendHandler implements ModuleLauncher.DispatchHandler {
    private static final String TAG = "Plugin.InviteFriendHandler";

    @Override
    public void dispatch(final Context context, final Intent intent, final IDispatcherCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = invite(context, intent);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String invite(Context context, Intent intent) {
        String phone = intent.getStringExtra("phone");
        List plain = new ArrayList();
        plain.add(new UiUtils.NameValuePair2("appid", DensityUtil.getAppId(context)));
        plain.add(new UiUtils.NameValuePair2("nonce", SocialUtils.generateUuid()));
        List secret = new ArrayList();
        secret.add(new UiUtils.NameValuePair2("access_token", UserInfo.getAccessToken()));
        if (TextUtils.isEmpty(phone)) {
            secret.add(new UiUtils.NameValuePair2("qid", intent.getStringExtra("qid")));
            secret.add(new UiUtils.NameValuePair2("from", intent.getStringExtra("from")));
        } else {
            secret.add(new UiUtils.NameValuePair2("phone", phone));
        }
        String key = SocialUtils.generateShortId();
        String url = SocialUtils.buildUrl("http://relation.example/9/friend/invite?", plain, secret, secret, key);
        HttpResult result = SocialUtils.checkRelationshipResult(TAG, context, HttpAgent.doGet(context, url), key, url);
        if (result.json == null) {
            return SocialUtils.buildErrorJson(400, "http request exception");
        }
        JSONObject data = result.json.optJSONObject("data");
        if (!TextUtils.isEmpty(phone) && result.errno == 0 && data != null && data.optInt("status") == 1) {
            try {
                String nick = intent.getStringExtra("nick_name");
                String prefix = !TextUtils.isEmpty(nick) && ContactsAuthHelper.isAddNick(context) ? nick + "，" : null;
                String sms = InviteMsgFetcher.fetchInviteMsg(context, phone, intent.getStringExtra("sms"), prefix);
                if (sms == null) {
                    data.put("status", 0);
                } else {
                    SmsManager.getDefault().sendTextMessage(phone, null, sms, null, null);
                    Logger.log("SocialModule.", TAG, "invite sms sent to ", phone);
                }
            } catch (Exception e) {
                ErrorLog.log(TAG, "", e);
                return SocialUtils.buildErrorJson(400, "sms not sent");
            }
        }
        return result.json.toString();
    }
}
