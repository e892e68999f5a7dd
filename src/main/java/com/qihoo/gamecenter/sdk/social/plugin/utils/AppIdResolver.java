package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.AppConfig;

/**
 * The game's app id for the social requests: the one its manifest declares. The intent may be
 * null.
 */
public final class AppIdResolver {
    private AppIdResolver() {
    }

    public static String resolveAppId(Context context, Intent intent) {
        return String.valueOf(AppConfig.getAppId(context));
    }

    public static String resolve(Activity activity, Intent intent) {
        return resolveAppId(activity, intent);
    }
}
