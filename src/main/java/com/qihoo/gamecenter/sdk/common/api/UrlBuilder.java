package com.qihoo.gamecenter.sdk.common.api;

import com.qihoo.gamecenter.sdk.common.util.DensityUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the account server's API, which takes every call at one address and tells them
 * apart by the "method" parameter (UserIntf.modifyNickName, CommonAccount.loginToBrowser, ...).
 */
public final class UrlBuilder {
	/** The account API; requests reach it through HttpClient.serverUrl, so its path is "/intf". */
	private static final String ACCOUNT_API = "https://account.example/intf";

	private UrlBuilder() {
	}

	/**
	 * The account API's URL for params, signed with key (the app key, the sign key or the phone
	 * info, as the method asks): ACCOUNT_API + "?" + {@link DensityUtil#buildQuery}, that is the
	 * non-empty parameters in name order, then sign = lowercase hex MD5 of their values joined in
	 * that order, followed by key.
	 */
	public static String build(Map<String, String> params, String key) {
		return ACCOUNT_API + "?" + DensityUtil.buildQuery(new TreeMap<String, String>(params), key);
	}

	/** The account API's reply to url as JSON text, or null when the reply is no JSON object. */
	public static String parseResponse(String url, String reply) {
		if (JsonParser.parse(reply) == null) {
			int query = url == null ? -1 : url.indexOf('?');
			Logger.warn("CommonModule.", "UrlBuilder", "no JSON reply from ", query < 0 ? url : url.substring(0, query));
			return null;
		}
		return reply.trim();
	}
}
