package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONObject;

/**
 * One system message as the message server sends it: {id, title, content, url, time}. expandMsg
 * names it to the message list (the one to show opened); url is the page its "查看详情" opens.
 */
public final class FloatMessage {
	public final int id;
	public final String title;
	public final String content;
	public final String url;
	public final String time;
	public final String expandMsg;

	public FloatMessage(JSONObject json) {
		id = json.optInt("id");
		title = json.optString("title");
		content = json.optString("content");
		url = json.optString("url");
		time = json.optString("time");
		expandMsg = String.valueOf(id);
	}
}
