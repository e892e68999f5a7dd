package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/**
 * A reply as UiUtils.parseResponse read it: its JSON and its text.
 */
public class HttpResult {
	public JSONObject json;
	/** The same object as json. */
	public JSONObject data;
	/** The reply's text. */
	public String payload;
	/** The reply as it came, and as decrypted (the social requests). */
	public String raw;
	public String decoded;
	/** The reply's errno; -1 until a reply was read. */
	public int errno = -1;

	public String toLogString() {
		return "errno=" + errno + " raw=" + raw + " decoded=" + decoded;
	}
}
