package standin;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the account server the sign-in talks to: the account API at "/intf", one call per
 * "method" parameter. It keeps the registered accounts in memory (one demo account from the
 * start: gamer / pass1234, secure phone 13900001111), checks their passwords (kept as the lowercase
 * hex MD5 the SDK sends), asks for a captcha after three wrong passwords, sends SMS codes (the last
 * code sent or captcha shown is {@link #lastCode()}, as the player would read it), issues the
 * access, automatic-login and temporary phone tokens, and answers a login with the user the
 * game's result carries. A signed-in user's access token and cookie name the account wherever an
 * account is asked for. Other areas add their account methods with {@link #method}.
 */
public final class LoginServer {
	private static final Map<String, SdkServer.Endpoint> METHODS = new ConcurrentHashMap<String, SdkServer.Endpoint>();
	/** Accounts by name: {password hash, secure phone, id, failed tries, nickname, head picture URL}. */
	static final Map<String, Object[]> ACCOUNTS = new ConcurrentHashMap<String, Object[]>();
	static final Map<String, String> AUTO_TOKENS = new ConcurrentHashMap<String, String>();
	/** The signed-in users' access tokens and cookie tokens: the account names. */
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> PHONE_TOKENS = new ConcurrentHashMap<String, String>();
	private static final Map<String, LinkedList<String>> DEVICES = new ConcurrentHashMap<String, LinkedList<String>>();
	/** SMS codes by "reg:" or "reset:" and phone; captchas by their id. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();
	private static volatile String lastCode;

	static {
		create("gamer", md5("pass1234"), "13900001111");
		method("CommonAccount.login", LoginServer::login);
		method("CommonAccount.getDeviceAccounts", r -> ok().put("data", new JSONObject().put("names",
				new org.json.JSONArray(device(r.get("device"))))));
		method("CommonAccount.removeDeviceAccount", r -> {
			device(r.get("device")).remove(r.get("account"));
			return ok();
		});
		method("CommonAccount.captcha", r -> {
			String sc = token("sc");
			String code = String.valueOf(1000 + RANDOM.nextInt(9000));
			CODES.put(sc, code);
			shown("captcha", code);
			return ok().put("data", new JSONObject().put("sc", sc).put("bitmap", picture(code)));
		});
		method("CommonAccount.sendSmsCode", LoginServer::sendSmsCode);
		method("CommonAccount.regByMobile", r -> {
			String phone = r.get("phone");
			JSONObject wrong = checkCode("reg:" + phone, r.get("smscode"));
			if (wrong != null) {
				return wrong;
			}
			if (find(phone) != null) {
				return error(1108, "phone registered");
			}
			create(phone, r.get("password"), phone);
			return ok();
		});
		method("UserIntf.getProfile", r -> {
			Object[] account = find(r.get("account"));
			if (account == null) {
				return error(1036, "no such account");
			}
			JSONObject secure = account[1] == null ? null : new JSONObject().put("number", account[1]);
			return ok().put("data", new JSONObject().put("secmobile", secure == null ? "" : secure).put("avatar", "")
					.put("nickname", account[4]).put("head_pic", account[5]));
		});
		method("CommonAccount.resetPwdBySmsCode", r -> {
			String phone = r.get("phone");
			JSONObject wrong = checkCode("reset:" + phone, r.get("smscode"));
			if (wrong != null) {
				return wrong;
			}
			Object[] account = find(phone);
			if (account == null) {
				return error(1036, "no such account");
			}
			account[0] = r.get("password");
			return ok();
		});
		method("CommonAccount.modifyPass", r -> {
			Object[] account = find(r.get("account"));
			if (account == null || !account[0].equals(r.get("oldpwd"))) {
				return error(5009, "wrong password");
			}
			account[0] = r.get("newpwd");
			return ok();
		});
		method("CommonAccount.mobileResetPassByToken", r -> {
			Object[] account = find(r.get("account"));
			if (account == null || account != find(PHONE_TOKENS.get(String.valueOf(r.get("token"))))) {
				return error(105000, "token invalid");
			}
			account[0] = r.get("password");
			return ok();
		});
		method("CommonAccount.oneKeyLogin", r -> {
			String mobile = r.get("mobile");
			if (mobile == null) {
				return error(1030, "no phone number");
			}
			boolean known = find(mobile) != null;
			if (!known) {
				create(mobile, md5(token("pwd")), mobile);
			}
			String tmpToken = token("tmp");
			PHONE_TOKENS.put(tmpToken, name(find(mobile)));
			return error(known ? 1037 : 0, known ? "registered" : "").put("tmptoken", tmpToken).put("mobile", mobile);
		});
	}

	private LoginServer() {
	}

	static void register(SdkServer server) {
		server.route("/intf", request -> {
			SdkServer.Endpoint method = METHODS.get(String.valueOf(request.get("method")));
			return method == null ? error(-1, "no method " + request.get("method")) : method.answer(request);
		});
	}

	/** Adds or replaces one account API method. */
	public static void method(String name, SdkServer.Endpoint endpoint) {
		METHODS.put(name, endpoint);
	}

	/** The last SMS code the server sent or captcha it showed. */
	public static String lastCode() {
		return lastCode;
	}

	/** account and password hash, a phone token, or a device's automatic-login token. */
	private static Object login(SdkServer.Request r) throws Exception {
		String name = r.get("account");
		if (name == null) {
			return error(5006, "account empty");
		}
		Object[] account = find(name);
		if (r.get("tmptoken") != null || r.get("password") == null) {
			String owner = r.get("tmptoken") != null ? PHONE_TOKENS.get(r.get("tmptoken")) : AUTO_TOKENS.get(String.valueOf(r.get("autotoken")));
			if (account == null || account != find(owner)) {
				return r.get("tmptoken") != null ? error(105000, "token invalid") : error(4010207, "token expired");
			}
			if (r.get("newpwd") != null) {
				account[0] = r.get("newpwd");
			}
		} else {
			if (account == null) {
				return error(5008, "no such account");
			}
			if ((Integer) account[3] >= 3) {
				JSONObject wrong = r.get("sc") == null ? error(5010, "captcha needed") : checkCode(r.get("sc"), r.get("code"));
				if (wrong != null) {
					return wrong.optInt("errno") == 1351 ? error(5011, "wrong captcha") : wrong;
				}
			}
			if (!account[0].equals(r.get("password"))) {
				account[3] = (Integer) account[3] + 1;
				return (Integer) account[3] >= 3 ? error(5010, "captcha needed") : error(5009, "wrong password");
			}
			account[3] = 0;
		}
		String accountName = name(account);
		LinkedList<String> names = device(r.get("device"));
		names.remove(accountName);
		names.add(accountName);
		String autoToken = token("auto");
		AUTO_TOKENS.values().remove(accountName);
		AUTO_TOKENS.put(autoToken, accountName);
		JSONObject me = new JSONObject().put("id", account[2]).put("name", accountName).put("nick", accountName)
				.put("avatar", "").put("sex", "").put("area", "").put("mobile", account[1] == null ? "" : account[1]);
		String accessToken = token("at");
		String cookieToken = token("t");
		SESSIONS.put(accessToken, accountName);
		SESSIONS.put(cookieToken, accountName);
		return ok().put("data", new JSONObject().put("access_token", accessToken).put("autologin_token", autoToken)
				.put("cookie", "Q=" + account[2] + "; T=" + cookieToken).put("user_login_res", new JSONObject()
						.put("errno", 0).put("data", new JSONObject().put("accessinfo", new JSONObject().put("user_me", me)))));
	}

	/** phone, type (reg or reset), local: "1" when the phone is the asking device's, which reads the SMS itself. */
	private static Object sendSmsCode(SdkServer.Request r) throws Exception {
		String phone = r.get("phone");
		if (phone == null || !phone.matches("1[3-9][0-9]{9}")) {
			return error(1033, "phone invalid");
		}
		boolean reset = "reset".equals(r.get("type"));
		if (reset && find(phone) == null) {
			return error(1036, "no such account");
		}
		if (!reset && find(phone) != null) {
			return error(1108, "phone registered");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		CODES.put(r.get("type") + ":" + phone, code);
		shown("sms to " + phone, code);
		JSONObject answer = ok();
		return "1".equals(r.get("local")) ? answer.put("smscode", code) : answer;
	}

	/** null when code is the one sent under key (it is used up), else the error. */
	static JSONObject checkCode(String key, String code) throws Exception {
		if (code == null) {
			return error(1350, "code empty");
		}
		if (!code.equals(CODES.get(key))) {
			return error(1351, "code wrong");
		}
		CODES.remove(key);
		return null;
	}

	private static void create(String name, String passwordHash, String phone) {
		ACCOUNTS.put(name, new Object[] { passwordHash, phone, String.valueOf(100000 + ACCOUNTS.size()), 0, name, "" });
	}

	/** The account of that name, whose secure phone it is, or whose session token it is. */
	static Object[] find(String nameOrPhone) {
		if (nameOrPhone == null) {
			return null;
		}
		if (SESSIONS.containsKey(nameOrPhone)) {
			nameOrPhone = SESSIONS.get(nameOrPhone);
		}
		Object[] account = ACCOUNTS.get(nameOrPhone);
		if (account != null) {
			return account;
		}
		for (Object[] other : ACCOUNTS.values()) {
			if (nameOrPhone.equals(other[1])) {
				return other;
			}
		}
		return null;
	}

	static String name(Object[] account) {
		for (Map.Entry<String, Object[]> entry : ACCOUNTS.entrySet()) {
			if (entry.getValue() == account) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static LinkedList<String> device(String key) {
		return DEVICES.computeIfAbsent(String.valueOf(key), k -> new LinkedList<String>());
	}

	private static void shown(String what, String code) {
		lastCode = code;
		System.out.println("[account server] " + what + ": " + code);
	}

	static JSONObject ok() throws Exception {
		return error(0, "");
	}

	static JSONObject error(int errno, String errmsg) throws Exception {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg);
	}

	static String token(String kind) {
		return kind + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The captcha's digits in a 3x5 pixel font, scaled up, as a base64 PNG. */
	private static String picture(String code) throws Exception {
		String[] font = { "75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717" };
		int scale = 6;
		BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int cx = x / scale - 1;
				int cy = y / scale - 1;
				boolean on = cx >= 0 && cx % 4 < 3 && cy >= 0 && cy < 5 && cx / 4 < code.length()
						&& ((font[code.charAt(cx / 4) - '0'].charAt(cy) - '0') & (4 >> (cx % 4))) != 0;
				image.setRGB(x, y, on ? 0x203060 : 0xF0E8C8);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
