package standin;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the account server's calls on a signed-in account (on {@link LoginServer}'s
 * accounts, the user named by the access token given or the cookie's T): checking its password,
 * setting its user name, binding a phone by SMS code or by the device's own number, unbinding it,
 * its nickname and head picture (kept in memory and served at "/headpic"); and for the SDK server
 * the real-name registration at "/internal/authentication_v2.json", whose form comes sealed with a
 * fresh key (itself sealed with the server's RSA key) and whose answer is sealed with that key;
 * a registration hands the age of the ID number's birth date to the anti-addiction query
 * ({@link SupportServer#realName}).
 */
public final class AccountServer {
	/** The private half of the key the SDK seals real-name keys with, PKCS#8 in Base64. */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMvgKb2VVKyxQBCZhNgQZgLuxhzHhdgiAuSs04ljX5RKz4Fh29E478LIbz7KQaTR3SRktmXJ5xQ2qNpWPwlqWc0k1Z8+u5p7WZ12WU1AVVOSKmCcSHltCCUH9gD3go6VSVokioOsRQiF2ca1icFZPC4kWX1UZU9HfJHyx5fMxaYTAgMBAAECgYBTTJahYFdFa/KKFb+ibCjR/+8wKRF1uofGGRshIloWA+7+pRYkSQglZLGXTRo/FoQtb3za4ACrUJ3y/5Qn660emdOfgR4wA89dRHba0aXU3874ekZHH6YxTsqTfN/GC3Z865TOrCO+VKKrGRm5WNUwhqP2pF6+OcY4XUHpSdBzyQJBAPyCJuPXWXPWNR965gQ2J7f15UXHjXet/4j5VQ/DMxXt9GqkyY3KgLZnjwNYUZjIzNx4QTJnuXqtTMti82IPkG8CQQDOsdtzltUQMzui5tyOSZ1bfgvyY5OwAdi8QtBV96P5E1O7lSYw2Y6L/Ni3G9+ah2L3DRhzM+46rIuXNZ5n7A6dAkB8sRzZSF/BBxemmv75N3D3s/LrOXbPkdntXwq1RPR2MNKQ0x1A6q4S5SLHSRbKNuaLPMsdRAFg5jFVAmEjnIH7AkEAlpP7y7mWfrbUO1j0VLRMbtrk2TCx5wdxXbVPEVHXoxzxYzbFG9Fih5ksSDmGLI11C4X+ye6LHzOUfhQR0qOmAQJBANFdUfpNaAqwTDK1SYHBLmZ/vEK5Ct8ZyVKsvg79jR8B+4qlQ+5VaAeo+usEob4+QN62ufU/MouINnEdR9EHEPc=";
	private static final Map<String, Integer> WRONG_PASSWORDS = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, byte[]> HEADS = new ConcurrentHashMap<String, byte[]>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static volatile boolean realNameOn = true;

	private AccountServer() {
	}

	static void register(SdkServer server) {
		LoginServer.method("UserIntf.verifyPassword", AccountServer::verifyPassword);
		LoginServer.method("UserIntf.setUserName", AccountServer::setUserName);
		LoginServer.method("UserIntf.unbindMobile", r -> {
			Object[] account = user(r);
			if (account == null || !account[2].equals(r.get("qid"))) {
				return LoginServer.error(4010201, "not signed in");
			}
			if (account[1] == null) {
				return LoginServer.error(1031, "no phone bound");
			}
			if (account[1].equals(LoginServer.name(account))) {
				return LoginServer.error(308, "user name needed");
			}
			account[1] = null;
			return LoginServer.ok();
		});
		LoginServer.method("UserIntf.bindMobile", r -> {
			JSONObject wrong = LoginServer.checkCode("reg:" + r.get("mobile"), r.get("smscode"));
			return wrong != null ? wrong : bind(user(r), r.get("mobile"));
		});
		LoginServer.method("UserIntf.oneKeyBindMobile", r -> r.get("mobile") == null
				? LoginServer.error(9997, "no phone number") : bind(user(r), r.get("mobile")));
		LoginServer.method("UserIntf.modifyNickName", r -> {
			Object[] account = user(r);
			if (account == null) {
				return LoginServer.error(4010201, "not signed in");
			}
			for (Object[] other : LoginServer.ACCOUNTS.values()) {
				if (other != account && other[4].equals(r.get("nickname"))) {
					return LoginServer.error(5019, "nickname taken");
				}
			}
			account[4] = r.get("nickname");
			return LoginServer.ok();
		});
		LoginServer.method("UserIntf.modifyUserHeadShot", AccountServer::modifyHeadShot);
		server.route("/headpic", r -> HEADS.getOrDefault(String.valueOf(r.get("qid")), new byte[0]));
		server.route("/internal/authentication_v2.json", AccountServer::realName);
	}

	/** Whether the real-name form is on (it is from the start). */
	public static void setRealNameOn(boolean on) {
		realNameOn = on;
	}

	/** The user of the token given, else of the cookie; null when none is signed in. */
	private static Object[] user(SdkServer.Request r) {
		String token = r.get("token") != null ? r.get("token") : r.cookies.get("T");
		String name = token == null ? null : LoginServer.SESSIONS.get(token);
		return name == null ? null : LoginServer.ACCOUNTS.get(name);
	}

	/** An account named by its phone has no user name of its own. */
	private static String userName(Object[] account) {
		String name = LoginServer.name(account);
		return name.equals(account[1]) ? "" : name;
	}

	/** password (the hash) of the token's user; five wrong ones in a row lock it. */
	private static Object verifyPassword(SdkServer.Request r) throws Exception {
		Object[] account = user(r);
		if (account == null) {
			return LoginServer.error(4010201, "not signed in");
		}
		int wrong = WRONG_PASSWORDS.getOrDefault((String) account[2], 0);
		if (wrong >= 5) {
			return LoginServer.error(5025, "too many tries");
		}
		if (!account[0].equals(r.get("password"))) {
			WRONG_PASSWORDS.put((String) account[2], wrong + 1);
			return LoginServer.error(5009, "wrong password");
		}
		WRONG_PASSWORDS.remove(account[2]);
		return LoginServer.ok().put("user", new JSONObject().put("username", userName(account)).put("loginemail", ""));
	}

	/** The account named by its phone takes username as its name. */
	private static Object setUserName(SdkServer.Request r) throws Exception {
		Object[] account = user(r);
		String name = r.get("username");
		if (account == null) {
			return LoginServer.error(5016, "not signed in");
		}
		if (name == null) {
			return LoginServer.error(5006, "name empty");
		}
		String old = LoginServer.name(account);
		JSONObject user = new JSONObject().put("qid", account[2]);
		if (!userName(account).isEmpty()) {
			return LoginServer.error(519, "name set already").put("user", user.put("username", old));
		}
		if (LoginServer.ACCOUNTS.containsKey(name)) {
			return LoginServer.error(219, "name taken");
		}
		LoginServer.ACCOUNTS.put(name, LoginServer.ACCOUNTS.remove(old));
		LoginServer.SESSIONS.replaceAll((token, owner) -> owner.equals(old) ? name : owner);
		LoginServer.AUTO_TOKENS.replaceAll((token, owner) -> owner.equals(old) ? name : owner);
		return LoginServer.ok().put("user", user.put("username", name));
	}

	private static JSONObject bind(Object[] account, String phone) throws Exception {
		if (account == null) {
			return LoginServer.error(4010201, "not signed in");
		}
		Object[] owner = LoginServer.find(phone);
		if (owner != null && owner != account) {
			return LoginServer.error(1108, "phone bound to another account");
		}
		if (account[1] != null) {
			return LoginServer.error(1040, "account has a phone");
		}
		account[1] = phone;
		return LoginServer.ok();
	}

	/** The file of the multipart upload, a PNG or JPEG picture of at most 1 MB. */
	private static Object modifyHeadShot(SdkServer.Request r) throws Exception {
		Object[] account = user(r);
		if (account == null) {
			return LoginServer.error(5016, "not signed in");
		}
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int start = body.indexOf("\r\n\r\n");
		int end = body.lastIndexOf("\r\n--");
		if (start < 0 || end <= start + 4) {
			return LoginServer.error(5030, "no file");
		}
		byte[] picture = Arrays.copyOfRange(r.body, start + 4, end);
		boolean png = picture.length > 4 && picture[0] == (byte) 0x89 && picture[1] == 'P';
		boolean jpeg = picture.length > 2 && picture[0] == (byte) 0xFF && picture[1] == (byte) 0xD8;
		if (!png && !jpeg) {
			return LoginServer.error(5032, "not a picture");
		}
		if (picture.length > 1 << 20) {
			return LoginServer.error(5034, "picture too large");
		}
		HEADS.put((String) account[2], picture);
		account[5] = "http://account.example/headpic?qid=" + account[2] + "&v=" + Arrays.hashCode(picture);
		return LoginServer.ok().put("head_shot", account[5]);
	}

	/** k: the request's key, RSA-sealed; d: "qid=..&name=..&id=.." sealed with it. qid 1000 asks for the switch. */
	private static Object realName(SdkServer.Request r) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		String key = new String(rsa.doFinal(Base64.getDecoder().decode(r.get("k"))), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(aes(Cipher.DECRYPT_MODE, key, r.get("d").getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JSONObject ret = new JSONObject().put("switch", realNameOn ? "1" : "0").put("prompt", realNameOn ? "1" : "0")
				.put("msg", "").put("code", "");
		String qid = form.get("qid");
		if (realNameOn && !"1000".equals(qid)) {
			if (LoginServer.ACCOUNTS.values().stream().noneMatch(a -> a[2].equals(qid))) {
				ret.put("code", "1").put("msg", "account not found");
			} else if (!form.get("name").matches("[\\u4e00-\\u9fa5]{2,4}") || !form.get("id").matches("[0-9]{17}[0-9Xx]|[0-9]{15}")) {
				ret.put("code", "2").put("msg", "name or id number invalid");
			} else {
				String id = form.get("id");
				String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
				SupportServer.realName(qid, (Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
						- Integer.parseInt(birth)) / 10000);
				ret.put("code", "999").put("msg", "registered");
			}
		}
		byte[] answer = new JSONObject().put("ret", ret).toString().getBytes(StandardCharsets.UTF_8);
		return aes(Cipher.ENCRYPT_MODE, key, answer);
	}

	/**
	 * The SDK's sealing of a text (AES/CBC, the key's SHA-256 first 16 bytes, the IV in front, all
	 * Base64): ENCRYPT_MODE seals plain bytes, DECRYPT_MODE opens a sealed Base64 text.
	 */
	private static byte[] aes(int mode, String key, byte[] in) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (mode == Cipher.DECRYPT_MODE) {
			byte[] sealed = Base64.getDecoder().decode(in);
			cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(sealed, 0, 16));
			return cipher.doFinal(sealed, 16, sealed.length - 16);
		}
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(in);
		byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
		System.arraycopy(sealed, 0, out, 16, sealed.length);
		return Base64.getEncoder().encode(out);
	}
}
