package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player's profile as the card shows it; every text is "" when the server told none.
 */
public final class ListStates {
    public String gender = "";
    public String area = "";
    public String age = "";
    public String constellation = "";
    public String signature = "";
    /** "self" for the player's own profile. */
    public String relation = "";
    public List<String> recentGameIcons = new ArrayList<String>();

    /** The profiles already read, by qid. */
    public static final class ProfileCache {
        public final Object lock = new Object();
        public final Map<String, ListStates> profiles = new HashMap<String, ListStates>();

        public ListStates get(String qid) {
            synchronized (lock) {
                return profiles.get(qid);
            }
        }

        public void clear() {
            synchronized (lock) {
                profiles.clear();
            }
        }
    }
}
