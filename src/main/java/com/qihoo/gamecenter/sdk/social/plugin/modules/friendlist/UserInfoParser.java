/*
 * The parse fills ListStates field by field and defaults each missing text to "". It keeps only
 * game icons that are not empty. Any exception, including invalid JSON or a null json, ends in the
 * catch and gives null.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the profile server's answer {"errno":0, "data":{gender, area, age, constellation, sign,
 * relation, games:[{icon}]}}; null for an error or an unreadable answer.
 */
final class UserInfoParser {
    private UserInfoParser() {
    }

    static ListStates parse(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            // A missing errno counts as -1, so an answer without errno is rejected.
            if (answer.optInt("errno", -1) != 0) {
                return null;
            }
            // getJSONObject throws when data is missing or is not an object, and the catch then
            // returns null.
            JSONObject data = answer.getJSONObject("data");
            ListStates profile = new ListStates();
            profile.gender = data.optString("gender", "");
            profile.area = data.optString("area", "");
            profile.age = data.optString("age", "");
            profile.constellation = data.optString("constellation", "");
            profile.signature = data.optString("sign", "");
            profile.relation = data.optString("relation", "");
            JSONArray games = data.optJSONArray("games");
            for (int i = 0; games != null && i < games.length(); i++) {
                // An entry in games that is not an object throws, and that drops the whole
                // profile, not just the one icon.
                String icon = games.getJSONObject(i).optString("icon", "");
                if (icon.length() > 0) {
                    profile.recentGameIcons.add(icon);
                }
            }
            return profile;
        } catch (Exception e) {
            return null;
        }
    }
}
