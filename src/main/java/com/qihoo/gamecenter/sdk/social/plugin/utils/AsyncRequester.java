package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;

/**
 * Runs one server request on the caller's worker thread. A request that fails with an exception
 * answers null, as one the server did not answer.
 */
public final class AsyncRequester {
    /** Builds and sends the request; the reply's text, or null. */
    public interface ParamsSupplier {
        String buildRequest();
    }

    /** Builds and sends the request; the reply read, or null. */
    public interface ResultSupplier {
        HttpResult supply();
    }

    private AsyncRequester() {
    }

    public static String requestWithParams(Context context, ParamsSupplier supplier) {
        try {
            return supplier.buildRequest();
        } catch (RuntimeException e) {
            Logger.error("SocialModule.", "AsyncRequester", e);
            return null;
        }
    }

    public static HttpResult request(Context context, ResultSupplier supplier) {
        try {
            return supplier.supply();
        } catch (RuntimeException e) {
            Logger.error("SocialModule.", "AsyncRequester", e);
            return null;
        }
    }
}
