/*
 * Holds the user a login result describes, read from its JSON by parseUserInfo and written back as
 * JSON text by getString; only the id has accessors.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息：登录结果中的user_me
 */
public class QihooUserInfo {
	private String id;
	private String name;
	private String avatar;
	private String sex;
	private String area;
	private String nick;

	/**
	 * optString yields an empty string for a missing key, so every field is non-null and a missing
	 * id leaves isValid false.
	 */
	public static QihooUserInfo parseUserInfo(JSONObject userMe) {
		QihooUserInfo info = new QihooUserInfo();
		info.id = userMe.optString("id");
		info.name = userMe.optString("name");
		info.avatar = userMe.optString("avatar");
		info.sex = userMe.optString("sex");
		info.area = userMe.optString("area");
		info.nick = userMe.optString("nick");
		return info;
	}

	public boolean isValid() {
		return id != null && id.length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The user as JSON, as ActionScript receives it. */
	public String getString() {
		try {
			return new JSONObject().put("id", id).put("name", name).put("avatar", avatar).put("sex", sex)
					.put("area", area).put("nick", nick).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
