package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server replies as JSON objects.
 */
public final class JsonParser {
	private JsonParser() {
	}

	/** The JSON object text holds, or null when text is null or no JSON object. */
	public static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject toJsonObject(String text) {
		return parse(text);
	}
}
