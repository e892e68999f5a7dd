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
}
