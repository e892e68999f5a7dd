package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.callback.CancellableCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountHistory;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.stat.QHStatDo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The login itself: the request a login dialog builds (typed or stored password, stored token,
 * phone token), its sending, the account history and what a successful login records (the user,
 * the stored token for the next automatic login).
 */
public class LoginManager {
	private static final String TAG = "LoginModule.";
	/** Failed logins after which the dialog offers one-key login instead. */
	private static final int MAX_TRIES = 3;
	private static LoginManager active;
	/** Set once this process tried an automatic login; later logins show their screens. */
	private static boolean autoLoginTried;

	private final Context context;
	private AccountHistory history;
	private String userName;
	private String password;
	/** 0 none yet, 1 stored token, 2 typed or stored password, 3 phone token. */
	private int loginType;
	private boolean manual;
	private boolean localPhone;
	private boolean networkError;
	private int failures;
	private TokenLogin tokenLogin;

	public LoginManager(Context context, LoginListener listener) {
		this.context = context.getApplicationContext();
		active = this;
	}

	/** The manager of the login screen on show, or null once it closed. */
	public static LoginManager getActiveInstance() {
		return active;
	}

	/** The login screen closed: replies still on their way are only logged. */
	public void release() {
		if (active == this) {
			active = null;
		}
	}

	public LinkedList buildUserList(String[] names) {
		LinkedList<String> list = new LinkedList<String>();
		if (names != null) {
			for (String name : names) {
				if (!TextUtils.isEmpty(name) && !list.contains(name)) {
					list.add(name);
				}
			}
		}
		return list;
	}

	public void setUserList(LinkedList users) {
		history = new AccountHistory(context, users);
	}

	public AccountHistory getHistory() {
		if (history == null) {
			history = new AccountHistory(context, null);
		}
		return history;
	}

	/** Asks the server which accounts signed in on this device; null when it cannot tell. */
	public void requestRemoteNames(final RemoteNamesListener listener) {
		String url = HttpAgent.buildUrl(context, "CommonAccount.getDeviceAccounts",
				"device", AccountStore.getDeviceKey(context));
		HttpAgent.requestAsync(context, url, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				JSONObject json = JsonParser.parse(reply);
				JSONArray names = json == null || json.optInt("errno", -1) != 0 ? null
						: json.optJSONObject("data") == null ? null : json.optJSONObject("data").optJSONArray("names");
				String[] result = null;
				if (names != null) {
					result = new String[names.length()];
					for (int i = 0; i < result.length; i++) {
						result[i] = names.optString(i);
					}
				}
				listener.onNames(result);
			}
		});
	}

	/** Takes name off this device's list on the server; a removed name no longer signs in by itself. */
	public void removeUser(final RemoveUserListener listener, final String name) {
		if (name.equals(AccountStore.getAutoLoginName(context))) {
			AccountStore.clearAutoLogin(context);
		}
		String url = HttpAgent.buildUrl(context, "CommonAccount.removeDeviceAccount",
				"device", AccountStore.getDeviceKey(context), "account", name);
		HttpAgent.requestAsync(context, url, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				JSONObject json = JsonParser.parse(reply);
				listener.onRemoved(json != null && json.optInt("errno", -1) == 0, name);
			}
		});
	}

	public boolean shouldRetry() {
		return failures < MAX_TRIES;
	}

	/** Whether the last login failed for want of a reply. */
	public boolean isNetworkError() {
		return networkError;
	}

	/**
	 * Records a successful login: the account in the history (a typed password as its hash), the
	 * token for the next automatic login, and the user for the rest of the SDK. A reply without
	 * its data records nothing.
	 */
	public void handleResult(JSONObject result, String name, String pwdText, boolean pwdIsReal) throws JSONException {
		JSONObject data = result.getJSONObject("data");
		String stored = pwdIsReal && !TextUtils.isEmpty(pwdText) ? Md5Util.md5(pwdText) : getHistory().getPassword(name);
		getHistory().saveUser(name, stored == null ? "auto" : stored);
		String autoToken = data.optString("autologin_token");
		if (!TextUtils.isEmpty(autoToken)) {
			AccountStore.saveAutoLogin(context, name, autoToken);
		}
		JSONObject accessInfo = data.optJSONObject("user_login_res") == null ? null
				: data.optJSONObject("user_login_res").optJSONObject("data");
		JSONObject me = accessInfo == null || accessInfo.optJSONObject("accessinfo") == null ? new JSONObject()
				: accessInfo.optJSONObject("accessinfo").optJSONObject("user_me");
		UserInfo.onLogin(me.optString("id"), data.optString("access_token"), me.optString("name", name),
				data.optString("cookie"));
		UserInfo.setBoundPhoneNumber(me.optString("mobile", null));
		if (localPhone) {
			UserInfo.setBoundPhoneNumber(name);
		}
		failures = 0;
		Logger.log(TAG, "LoginManager", "signed in ", name);
		QSuspendAgent.init(context);
	}

	public String getCurrentName() {
		return userName;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The password as sent: its hash, or the history's stored value ("auto", "none"). */
	public void setPassword(String password) {
		this.password = password;
	}

	public void setManualLogin(boolean manual) {
		this.manual = manual;
	}

	public LoginRequest buildRequest(boolean useStoredPwd, String sc, String code) {
		return new LoginRequest(userName, password, sc, code, loginType == 3 ? tokenLogin : null);
	}

	/**
	 * Sends request, or with usePassword false a login with the stored token. The reply (errno -1
	 * when none came) reaches callback unless it was cancelled meanwhile.
	 */
	public void submit(final CancellableCallback callback, LoginRequest request, boolean usePassword) {
		final boolean storedToken = !usePassword;
		String url;
		if (usePassword) {
			url = request.toUrl(context);
		} else {
			String token = TextUtils.equals(userName, AccountStore.getAutoLoginName(context))
					? AccountStore.getAutoLoginToken(context) : null;
			url = HttpAgent.buildUrl(context, "CommonAccount.login", "account", userName, "autotoken", token,
					"device", AccountStore.getDeviceKey(context));
		}
		HttpAgent.requestAsync(context, url, new ResponseCallback() {
			@Override
			public void onResponse(String reply) {
				networkError = TextUtils.isEmpty(reply);
				JSONObject json = JsonParser.parse(reply);
				if (json == null) {
					json = new JSONObject();
				}
				int errno = json.optInt("errno", -1);
				if (errno != 0) {
					failures++;
					if (storedToken && !networkError) {
						// The server no longer takes the token: the next login asks again.
						AccountStore.clearAutoLogin(context);
					}
					Map<String, String> stat = new HashMap<String, String>();
					stat.put("login_error_no", String.valueOf(errno));
					stat.put("login_error_msg", json.optString("errmsg"));
					stat.put("login_is_auto", String.valueOf(!manual));
					QHStatDo.event("360sdk_login_failed", stat);
				}
				if (!callback.cancelled) {
					callback.onResponse(json);
				}
			}
		});
	}

	/** The account being signed in is this device's own phone number. */
	public void markLocalPhone() {
		localPhone = true;
	}

	public void setTokenLogin(TokenLogin tokenLogin) {
		this.tokenLogin = tokenLogin;
	}

	/** Forgets the login being prepared; the history and failure count stay. */
	public void reset() {
		loginType = 0;
		tokenLogin = null;
		localPhone = false;
	}

	/** Whether this process tried an automatic login already. */
	public boolean hasAutoLogin() {
		return autoLoginTried;
	}

	/** Chooses the stored-token login when an account left one. */
	public void prepareAutoLogin() {
		String name = AccountStore.getAutoLoginName(context);
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(AccountStore.getAutoLoginToken(context))) {
			userName = name;
			loginType = 1;
			autoLoginTried = true;
		}
	}

	public boolean canAutoLogin() {
		return loginType == 1 && !TextUtils.isEmpty(userName);
	}

	/** A login with a phone account's token; newPassword (may be null) becomes its password. */
	public static class TokenLogin {
		final String account;
		final String token;
		final String newPassword;

		public TokenLogin(String account, String token, String newPassword) {
			this.account = account;
			this.token = token;
			this.newPassword = newPassword;
		}
	}

	/** One login request: name and password hash (with the captcha when asked), or a token. */
	public static class LoginRequest {
		private final String name;
		private final String password;
		private final String sc;
		private final String code;
		private final TokenLogin token;

		LoginRequest(String name, String password, String sc, String code, TokenLogin token) {
			this.name = name;
			this.password = password;
			this.sc = sc;
			this.code = code;
			this.token = token;
		}

		/** Whether it carries its own credential: a token, or a password hash (not "auto"/"none"). */
		public boolean isValid() {
			if (token != null) {
				return !TextUtils.isEmpty(token.token);
			}
			return !TextUtils.isEmpty(name) && password != null && password.length() >= 32;
		}

		String toUrl(Context context) {
			String device = AccountStore.getDeviceKey(context);
			if (token != null) {
				return HttpAgent.buildUrl(context, "CommonAccount.login", "account", token.account,
						"tmptoken", token.token, "newpwd",
						TextUtils.isEmpty(token.newPassword) ? null : Md5Util.md5(token.newPassword), "device", device);
			}
			return HttpAgent.buildUrl(context, "CommonAccount.login", "account", name, "password", password,
					"sc", sc, "code", code, "device", device);
		}
	}
}
