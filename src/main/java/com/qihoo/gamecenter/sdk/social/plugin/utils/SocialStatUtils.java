/*
 * Holds the tasks that report social-module events to the stat SDK. ApiErrorStatTask takes a
 * context, a request address, an error code and the reply body, and when run sends them as one
 * social_api_error event through QHStatDo. It does no threading of its own, so whoever runs it
 * picks the thread.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * The social module's reports to the stat SDK.
 */
public final class SocialStatUtils {
    private SocialStatUtils() {
    }

    /** Reports a relation-server reply with an error: the address, its errno and the reply. */
    public static final class ApiErrorStatTask implements Runnable {
        private final Context context;
        private final String url;
        private final String errcode;
        private final String content;

        public ApiErrorStatTask(Context context, String url, String errcode, String content) {
            this.context = context;
            this.url = url;
            this.errcode = errcode;
            this.content = content;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            int query = url == null ? -1 : url.indexOf('?');
            params.put("url", query < 0 ? String.valueOf(url) : url.substring(0, query));
            params.put("errcode", errcode);
            params.put("content", content);
            QHStatDo.event(context, "social_api_error", params);
        }
    }
}
