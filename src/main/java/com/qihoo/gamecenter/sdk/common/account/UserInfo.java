package com.qihoo.gamecenter.sdk.common.account;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;

import org.json.JSONObject;

/**
 * The signed-in user of this process, as the sign-in left it.
 */
public final class UserInfo {
	private static String userId;
	private static String token;
	private static String userName;
	private static String cookie;
	private static String phoneNumber;

	private UserInfo() {
	}

	public static boolean isLogin() {
		return token != null;
	}

	public static String getUserId() {
		return userId;
	}

	/** The login's access token. */
	public static String getToken() {
		return token;
	}

	public static String getAccessToken() {
		return getToken();
	}

	public static String getAuthCode() {
		return getToken();
	}

	/** The account's id, as the account server's requests name the account. */
	public static String getAccountId() {
		return getUserId();
	}

	public static String getRegisterParam() {
		return getAccountId();
	}

	public static String getUserName() {
		return userName;
	}

	public static String getAccountName() {
		return getUserName();
	}

	/** The account's new user name, once the account server set it. */
	public static void setUserName(String name) {
		userName = name;
	}

	/** The account server's cookie for its pages ("Q=...; T=..."). */
	public static String getCookie() {
		return cookie;
	}

	/** The phone number bound to the account, when the sign-in or a binding told it. */
	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void setBoundPhoneNumber(String number) {
		phoneNumber = number;
	}

	public static void savePhoneNumber(String number) {
		setBoundPhoneNumber(number);
	}

	/** Records the user the sign-in accepted. */
	public static void onLogin(String id, String loginToken) {
		userId = id;
		token = loginToken;
	}

	/** Records the user the sign-in accepted, with its account name and cookie. */
	public static void onLogin(String id, String loginToken, String name, String loginCookie) {
		onLogin(id, loginToken);
		userName = name;
		cookie = loginCookie;
		phoneNumber = null;
	}

	/** The game's name: its application's label ("" when unknown). */
	public static String getAppName() {
		Context app = UiUtils.appContext();
		return app == null ? "" : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
	}

	/** Ends the sign-in. */
	public static void clear() {
		userId = null;
		token = null;
		userName = null;
		cookie = null;
		phoneNumber = null;
	}

	/**
	 * Called after a payment, whose result may change what is known of the user; this class keeps
	 * only the sign-in (id, token, name), which a payment leaves as it is.
	 */
	public static void refresh() {
	}

	/** Told whether requestPhoneInfo got the account's phone. */
	public interface LoadCallback {
		void onSuccess();

		void onFailure();
	}

	/**
	 * Asks the account server for the signed-in account's profile (qid the user) and keeps the
	 * phone bound to it (none when it has none); callback hears on the main thread whether the
	 * server told it.
	 */
	public static void requestPhoneInfo(Activity activity, String qid, final LoadCallback callback) {
		String url = HttpAgent.buildUrl(activity, "UserIntf.getProfile", "account", userName, "qid", qid);
		HttpAgent.requestAsync(activity, url, new ResponseCallback() {
			@Override
			public void onResult(String response) {
				JSONObject reply = JsonParser.parse(response);
				if (reply == null || reply.optInt("errno", -1) != 0) {
					callback.onFailure();
					return;
				}
				JSONObject data = reply.optJSONObject("data");
				JSONObject secure = data == null ? null : data.optJSONObject("secmobile");
				setBoundPhoneNumber(secure == null ? null : secure.optString("number", null));
				callback.onSuccess();
			}
		});
	}
}
