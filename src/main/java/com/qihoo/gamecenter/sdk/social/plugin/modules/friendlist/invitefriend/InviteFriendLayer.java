/*
 * Starts the invite-friend screen inside a host activity. run reads the screen_orientation extra,
 * which is true when absent, applies it to the activity, and then hands the activity's control to
 * a new InviteFriendControl built from the same intent. The host must be both an Activity and a
 * CallbackActivity. If installing the control throws, the exception is logged and not rethrown.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ControlHost;
import com.qihoo.gamecenter.sdk.common.ModuleLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

public final class InviteFriendLayer implements ModuleLauncher.ActivityModule {
    private Activity activity;
    private Intent intent;
    private boolean screenOrientation;

    @Override
    public final void run(ControlHost host, Intent intent) {
        activity = (Activity) host;
        this.intent = intent;
        screenOrientation = this.intent.getBooleanExtra("screen_orientation", true);
        SocialUtils.setScreenOrientation(screenOrientation, activity);
        Logger.log("SocialModule.", "Plugin.InviteFriendLayer", "\u8bbe\u7f6e\u6a2a\u7ad6\u5c4f");
        try {
            ((CallbackActivity) activity).setActivityControl(new InviteFriendControl((ControlHost) activity, this.intent));
        } catch (Exception e) {
            ErrorLog.error("Plugin.InviteFriendLayer", "", e);
        }
        Logger.log("SocialModule.", "Plugin.InviteFriendLayer", "\u8f6c\u79fb\u63a7\u5236\u6743");
    }
}
