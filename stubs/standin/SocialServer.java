package standin;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.social.plugin.utils.SocialUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the relation server (friend recommendations, invites, the invite SMS text) and the
 * profile server (a player's card) of the friend-invite screens, and for the pictures they name
 * (one solid colour each). It serves the player signed in on this device: a request with an
 * access token is theirs, one without gets errno 4001. It holds the platform's other players
 * ({@link #player}: nick, phone, whether already the player's friend, and their card) and the
 * invites the player sent. It recommends the players who are neither friends nor invited, their
 * phone as its md5; an invite answers status 4 for a friend (by qid, or by phone when the friend
 * has one: an empty target matches no one), 2 once the player has {@link #MAX_FRIENDS} friends,
 * else 1, and is recorded. Requests are read as SocialUtils.buildUrl
 * writes them (secret parameters DES-encrypted with the key "k", "sign" checked), and the answer
 * goes back encrypted with that key, with SocialUtils' own DES and signature.
 */
public final class SocialServer {
	public static final int MAX_FRIENDS = 3;
	private static final String PICTURES = "http://relation.example/9/img?c=";
	/** Players by qid: {nick, phone, friend ("1" or ""), gender, area, age, constellation, sign}. */
	private static final Map<String, String[]> PLAYERS = new LinkedHashMap<String, String[]>();
	private static final Set<String> INVITED = new HashSet<String>();

	private interface Answer {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	private SocialServer() {
	}

	static void register(SdkServer server) {
		server.route("/9/friend/recommend", r -> reply(r, SocialServer::recommend));
		server.route("/9/friend/invite", r -> reply(r, SocialServer::invite));
		server.route("/9/friend/invitemsg", r -> reply(r, p -> error(0, "").put("data", new JSONObject()
				.put("content", "在玩这个游戏，快来一起玩吧~").put("users", friends()))));
		server.route("/9/user/getprofile", r -> reply(r, SocialServer::profile));
		server.route("/9/img", r -> picture(String.valueOf(r.get("c"))));
	}

	/** Adds a player of the platform with that nick and phone (or ""); returns the qid. */
	public static synchronized String player(String nick, String phone, boolean friend) {
		String qid = String.valueOf(200001 + PLAYERS.size());
		PLAYERS.put(qid, new String[] { nick, phone, friend ? "1" : "", "", "", "", "", "" });
		return qid;
	}

	/** The card of a player: gender, area, age, constellation, signature. */
	public static synchronized void profile(String qid, String... card) {
		System.arraycopy(card, 0, PLAYERS.get(qid), 3, card.length);
	}

	/** The qids and phones the player invited. */
	public static synchronized Set<String> invited() {
		return new HashSet<String>(INVITED);
	}

	/** Forgets the players and invites. */
	public static synchronized void reset() {
		PLAYERS.clear();
		INVITED.clear();
	}

	private static synchronized JSONObject recommend(Map<String, String> p) throws Exception {
		List<String> open = new ArrayList<String>();
		for (Map.Entry<String, String[]> player : PLAYERS.entrySet()) {
			if (player.getValue()[2].isEmpty() && !INVITED.contains(player.getKey())) {
				open.add(player.getKey());
			}
		}
		int start = Integer.parseInt(p.get("start"));
		int end = Math.min(open.size(), start + Integer.parseInt(p.get("count")));
		JSONArray users = new JSONArray();
		for (String qid : open.subList(Math.min(start, end), end)) {
			String[] player = PLAYERS.get(qid);
			users.put(new JSONObject().put("qid", qid).put("nick", player[0]).put("face", PICTURES + qid)
					.put("phone", player[1].isEmpty() ? "" : Md5Util.md5(player[1])).put("desc", "也在玩这个游戏"));
		}
		return error(0, "").put("data", new JSONObject().put("recommusers", users).put("end_state", end >= open.size() ? 1 : 0)
				.put("friendnum", friends().length()).put("maxfriendnum", MAX_FRIENDS));
	}

	private static synchronized JSONObject invite(Map<String, String> p) throws Exception {
		String target = p.containsKey("phone") ? p.get("phone") : p.get("qid");
		String[] player = PLAYERS.get(target);
		for (String[] other : PLAYERS.values()) {
			player = !other[1].isEmpty() && other[1].equals(target) ? other : player;
		}
		int status = 1;
		if (player != null && !player[2].isEmpty()) {
			status = 4;
		} else if (friends().length() >= MAX_FRIENDS) {
			status = 2;
		} else {
			INVITED.add(target);
		}
		return error(0, "").put("data", new JSONObject().put("status", status).put("msg", ""));
	}

	private static synchronized JSONObject profile(Map<String, String> p) throws Exception {
		String[] player = PLAYERS.get(p.get("uid"));
		if (player == null) {
			return error(4004, "no such player");
		}
		JSONArray games = new JSONArray().put(new JSONObject().put("appid", p.get("appid")).put("icon", PICTURES + "game" + p.get("appid")));
		return error(0, "").put("data", new JSONObject().put("nick", player[0]).put("gender", player[3]).put("area", player[4])
				.put("age", player[5]).put("constellation", player[6]).put("sign", player[7]).put("relation", "").put("games", games));
	}

	private static synchronized JSONArray friends() throws Exception {
		JSONArray friends = new JSONArray();
		for (String[] player : PLAYERS.values()) {
			if (!player[2].isEmpty()) {
				friends.put(new JSONObject().put("nick", player[0]));
			}
		}
		return friends;
	}

	/** Opens the request, asks answer for the reply unless the token or the signature is wrong, and seals it. */
	private static Object reply(SdkServer.Request r, Answer answer) throws Exception {
		String key = r.get("k");
		Map<String, String> params = new TreeMap<String, String>(r.params);
		params.remove("k");
		params.remove("sign");
		String secret = params.remove("m");
		if (key == null) {
			return error(4003, "no key");
		}
		if (secret != null) {
			byte[] plain = SocialUtils.decryptDes(Base64Util.decode(secret, 0), key.getBytes(StandardCharsets.UTF_8));
			for (String pair : new String(plain, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		JSONObject json;
		if (!SocialUtils.sign(params, key).equals(r.get("sign"))) {
			json = error(4003, "sign invalid");
		} else if (params.containsKey("access_token") && params.get("access_token").isEmpty()) {
			json = error(4001, "login expired");
		} else {
			json = answer.answer(params);
		}
		byte[] sealed = SocialUtils.encryptDes(json.toString().getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
		return new String(Base64Util.encode(sealed, 0), StandardCharsets.US_ASCII);
	}

	private static JSONObject error(int errno, String errmsg) throws Exception {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg);
	}

	/** A 48-pixel square in a colour of its own for each name. */
	private static byte[] picture(String name) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
