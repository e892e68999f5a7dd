package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the floating game menu's server. A package that sends its installed apps with an
 * app id is a game with the SDK, and the server remembers it; it answers which installed apps are
 * such games, and a game's menu items (function codes): the forum and customer service, plus
 * messages and account for a signed-in player.
 */
final class SuspendServer {
	private static final Set<String> games = Collections.synchronizedSet(new HashSet<String>());

	private SuspendServer() {
	}

	static void register(SdkServer server) {
		server.route("/float/apps", request -> {
			String appId = request.get("appid");
			if (appId != null && !appId.isEmpty() && !appId.equals("0")) {
				games.add(request.get("pkg"));
			}
			JSONArray found = new JSONArray();
			for (String app : String.valueOf(request.get("apps")).split(",")) {
				if (games.contains(app)) {
					found.put(app);
				}
			}
			return new JSONObject().put("pkg", found);
		});
		server.route("/float/menu", request -> {
			JSONArray items = new JSONArray();
			if (games.contains(request.get("pkg"))) {
				items.put(2049).put(2057);
				if (known(request.get("qid")) && known(request.get("token"))) {
					items.put(2059).put(1028);
				}
			}
			return new JSONObject().put("items", items);
		});
	}

	private static boolean known(String value) {
		return value != null && !value.isEmpty();
	}
}
