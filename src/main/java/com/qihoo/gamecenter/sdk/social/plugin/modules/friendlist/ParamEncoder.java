/*
 * Uri.encode escapes everything but letters, digits and _-!.~'()*. For example, a space becomes
 * %20.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.net.Uri;

final class ParamEncoder {
    private ParamEncoder() {
    }

    /** value URL-encoded; null as "". */
    static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
