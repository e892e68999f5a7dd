/*
 * Singleton that drives the Qihoo Matrix SDK for the AIR functions in this package. Each of them
 * first stores its FREContext in the static context, which every method here uses for the
 * activity, toasts and status events, then calls init, doSdkLogin, doSdkSwitchAccount, doSdkLogout
 * or destroy. init must come first: it calls Matrix.init and stores the UI options that the login
 * and switch intents carry. Replies arrive as JSON strings at IDispatcherCallback fields, which
 * update the shared user, token and offline fields and forward the raw string to ActionScript as a
 * status event named after the callback.
 */
package com.lannedor.ane.qihoo.social.fun;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.utils.ProgressUtil;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoListener;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfoTask;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

public class SocialSDK {
	private static final String TAG = "SocailSDK";
	public static SocialSDK instance;
	/**
	 * Replaced by each calling function before it calls in; a null context makes any method here
	 * throw on getActivity or dispatchStatusEventAsync.
	 */
	public static FREContext context;
	/**
	 * Set by the online login callback and both switch callbacks; null when the reply has no
	 * data.access_token.
	 */
	protected String mAccessToken = null;
	/**
	 * Tested by checkLoginInfo before logout; each login or switch reply replaces it, with null
	 * when parsing fails.
	 */
	protected QihooUserInfo mQihooUserInfo;
	protected boolean mIsLandscape; // 是否使用横屏
	/**
	 * Cleared by doSdkLogin and by every online login reply, set by an offline-mode reply; while
	 * true, logout is allowed without valid user info.
	 */
	private boolean mIsInOffline = false; // 是否已经离线登陆

	/**
	 * Defaults used until init runs; init overwrites all seven from the ActionScript arguments.
	 */
	public boolean isShowClose = true;
	public boolean isSupportOffline = true;
	public boolean isShowSwitchButton = true;
	public boolean isHideWellcome = false;
	public boolean isAutoLoginHideUI = false;
	public boolean isShowDlgOnFailedAutoLogin = true;
	public String uiBackgroundPicPath = "";

	public static SocialSDK getInstance() {
		if (instance == null) {
			instance = new SocialSDK();
		}
		return instance;
	}

	/**
	 * Builds the intent Matrix.execute opens in ContainerActivity for login, copying the requested
	 * orientation and every stored init option into its extras.
	 */
	private Intent getLoginIntent(boolean isLandscape) {
		Intent intent = new Intent(context.getActivity(), ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("function_code", 257);
		intent.putExtra("login_show_close_icon", isShowClose);
		intent.putExtra("support_offline", isSupportOffline);
		intent.putExtra("show_autologin_switch", isShowSwitchButton);
		intent.putExtra("hide_wellcom", isHideWellcome);
		intent.putExtra("ui_background_pictrue", getUiBackgroundPicPath());
		intent.putExtra("autologin_noui", isAutoLoginHideUI);
		intent.putExtra("show_dlg_on_failed_autologin", isShowDlgOnFailedAutoLogin);
		return intent;
	}

	/**
	 * Carries only a function code, with no target component or UI options.
	 */
	private Intent getLogoutIntent() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		return intent;
	}

	/**
	 * Same shape as the login intent but with fewer options: the auto-login switch, no-UI
	 * auto-login and failed-auto-login dialog extras are not sent.
	 */
	private Intent getSwitchAccountIntent(boolean isLandscape) {
		Intent intent = new Intent(context.getActivity(), ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandscape);
		intent.putExtra("function_code", 258);
		intent.putExtra("login_show_close_icon", isShowClose);
		intent.putExtra("support_offline", isSupportOffline);
		intent.putExtra("hide_wellcom", isHideWellcome);
		intent.putExtra("ui_background_pictrue", getUiBackgroundPicPath());
		return intent;
	}

	/**
	 * 登录回调
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Returning early on a cancel means such a reply updates no user, token or offline
			// state.
			if (isCancelLogin(data)) {
				return;
			}
			mIsInOffline = false;
			mQihooUserInfo = null;
			Log.d(TAG, "mLoginCallback, data received");
			mQihooUserInfo = parseUserInfoFromLoginResult(data); // 账号信息初始化
			mAccessToken = parseAccessTokenFromLoginResult(data); // ACCESS_TOKEN解析初始化


			// The raw reply goes to ActionScript even when the token is missing; the toast
			// follows.
			context.dispatchStatusEventAsync("mLoginCallback", data);
			if (TextUtils.isEmpty(mAccessToken)) {
				Toast.makeText(context.getActivity(), "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 支持离线游戏的login回调
	 */
	private IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				return;
			}
			Log.d(TAG, "mLoginCallbackSupportOffline, data received");

			try {
				JSONObject jsonRes = new JSONObject(data);
				JSONObject objData = jsonRes.getJSONObject("data");
				// A reply without a data object throws here and is only logged, so no event
				// reaches ActionScript; only the exact mode offline takes the offline branch.
				String mode = objData.optString("mode", "");

				if (!TextUtils.isEmpty(mode) && mode.equals("offline")) {
					/**
					 * 离线模式登录成功
					 */
					Toast.makeText(context.getActivity(), "login success in offline mode",
							Toast.LENGTH_SHORT).show();
					// The offline branch keeps whatever mAccessToken held before, since an offline
					// reply is not parsed for a token.
					mIsInOffline = true;
					mQihooUserInfo = parseUserInfoFromLoginResult(data);

				} else {
					// Delegating re-runs isCancelLogin, so an online login here sends
					// isCancelLogin twice, then mLoginCallback, then mLoginCallbackSupportOffline.
					mLoginCallback.onFinished(data);
				}
				context.dispatchStatusEventAsync("mLoginCallbackSupportOffline", data);
			} catch (Exception e) {
				Log.e(TAG, "mLoginCallbackSupportOffline exception", e);
			}
		}
	};

	/**
	 * 私有IDispatcherCallback接口, 回调接口 ---- 切换账号回调结果解析
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				return;
			}
			Log.d(TAG, "mAccountSwitchCallback, data received");
			// Unlike login, a switch leaves mIsInOffline unchanged.
			mQihooUserInfo = parseUserInfoFromLoginResult(data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (TextUtils.isEmpty(mAccessToken)) {
				Toast.makeText(context.getActivity(), "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}
			context.dispatchStatusEventAsync("mAccountSwitchCallback", data);
		}
	};

	/**
	 * 私有IDispatcherCallback接口, 回调接口 ---- 支持离线游戏的切换账号回调
	 */
	private IDispatcherCallback mAccountSwitchSupportOfflineCB = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {
				return;
			}
			Log.d(TAG, "mAccountSwitchSupportOfflineCB, data received");
			mQihooUserInfo = parseUserInfoFromLoginResult(data);
			mAccessToken = parseAccessTokenFromLoginResult(data);

			context.dispatchStatusEventAsync("mAccountSwitchSupportOfflineCB", data);
			if (TextUtils.isEmpty(mAccessToken)) {
				Toast.makeText(context.getActivity(), "get access_token failed!",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Treats errno -1, including an absent errno, as a cancel: {"errno":0} returns false, while
	 * {"data":{}} returns true and shows the raw JSON in a toast. Every parsable reply also sends
	 * an isCancelLogin event; unparsable text returns false with no event.
	 */
	private boolean isCancelLogin(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int errno = jsonObject.optInt("errno", -1);
			context.dispatchStatusEventAsync("isCancelLogin", json);
			if (-1 == errno) {
				Toast.makeText(context.getActivity(), json, Toast.LENGTH_LONG).show();
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	private boolean checkLoginInfo(QihooUserInfo userInfo) {
		// Passes when offline mode is active or the user info is non-null and valid; otherwise
		// shows a login-required toast.
		if (!mIsInOffline && (userInfo == null || !userInfo.isValid())) {
			Toast.makeText(context.getActivity(), "需要登录才能执行此操作", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			return true;
		}
	}

	public void destroy() {
		Matrix.destroy(context.getActivity());
	}

	/**
	 * 执行登录函数, 需要开发者先调用initSDK接口.
	 */
	public void doSdkLogin(boolean isLandscape) {
		mIsInOffline = false;
		Intent intent = getLoginIntent(isLandscape);
		IDispatcherCallback cb = mLoginCallback;
		// The callback follows the isSupportOffline option stored by init, the same value the
		// intent sends as support_offline.
		if (isSupportOffline) {
			cb = mLoginCallbackSupportOffline;
		}
		Matrix.execute(context.getActivity(), intent, cb);
	}

	/**
	 * 执行登出函数, 需要开发者先调用initSDK接口.
	 */
	protected void doSdkLogout() {
		// When the check fails only a toast appears; no doLogout event is sent.
		if (checkLoginInfo(mQihooUserInfo)) {
			Intent intent = getLogoutIntent();
			Matrix.execute(context.getActivity(), intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					context.dispatchStatusEventAsync("doLogout", data);
				}
			});
		}
	}

	/**
	 * 执行切换账号函数, 需要开发者先调用initSDK接口.
	 */
	public void doSdkSwitchAccount(boolean isLandscape) {
		Intent switchIntent = getSwitchAccountIntent(isLandscape);
		IDispatcherCallback cb = mAccountSwitchCallback;
		// 如果支持离线游戏, 使用支持离线的切换账号回调
		if (isSupportOffline) {
			cb = mAccountSwitchSupportOfflineCB;
		}
		// Switching goes through Matrix.invokeActivity, while login and logout use Matrix.execute.
		Matrix.invokeActivity(context.getActivity(), switchIntent, cb);
	}

	/**
	 * 根据ACCESS_TOKEN获取用户信息
	 */
	private void getUserInfo(final QihooUserInfo userInfo) {
		final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
		context.dispatchStatusEventAsync("test", "00");
		Resources resources = context.getActivity().getResources();
		int title = resources.getIdentifier("get_user_title", "string", context.getActivity().getPackageName());
		int message = resources.getIdentifier("get_user_message", "string", context.getActivity().getPackageName());

		context.dispatchStatusEventAsync("test", "11");
		final ProgressDialog progress = ProgressUtil.show(context.getActivity(), title, message,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask.doCancel();
						}
					}
				});
		context.dispatchStatusEventAsync("test", "22");
		mUserInfoTask.doRequest(context.getActivity(), mAccessToken, Matrix.getAppKey(context.getActivity()),
				new QihooUserInfoListener() {

					@Override
					public void onGotUserInfo(QihooUserInfo ui) {
						progress.dismiss();
						if (ui == null) context.dispatchStatusEventAsync("doLogin", "userInfo == null");
						if (ui != null && ui.isValid()) {
							userInfo.setId(ui.getId());
							context.dispatchStatusEventAsync("doLogin", ui.getString());
						} else {
							context.dispatchStatusEventAsync("doLogin", userInfo.getString());
						}
					}
				});
	}

	/**
	 * 把access_token解析出来
	 */
	private String parseAccessTokenFromLoginResult(String data) {
		// Returns data.access_token from the reply, or null with a printed stack trace when the
		// JSON, the data object or the token is missing.
		String jsonString = data;
		String tokenString = null;
		try {
			JSONObject loginObject = new JSONObject(jsonString);
			JSONObject dataObject = loginObject.getJSONObject("data");
			tokenString = dataObject.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenString;
	}

	/**
	 * Walks data, user_login_res, data, accessinfo and user_me, then hands the last object to
	 * QihooUserInfo.parseUserInfo; any missing level yields null.
	 */
	private QihooUserInfo parseUserInfoFromLoginResult(String data) {
		QihooUserInfo tokenString = null;
		try {
			JSONObject loginObject = new JSONObject(data);
			JSONObject dataObject = loginObject.getJSONObject("data");
			JSONObject user_login_res = dataObject.getJSONObject("user_login_res");
			JSONObject data_obj = user_login_res.getJSONObject("data");
			JSONObject accessinfo = data_obj.getJSONObject("accessinfo");
			JSONObject user_me = accessinfo.getJSONObject("user_me");
			QihooUserInfo userInfo = QihooUserInfo.parseUserInfo(user_me);
			tokenString = userInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenString;
	}

	public void init(boolean isShowClose,boolean isSupportOffline,boolean isShowSwitchButton,boolean isHideWellcome,boolean isAutoLoginHideUI,boolean isShowDlgOnFailedAutoLogin,String uiBackgroundPicPath) {
		// Matrix.init needs the activity, so context must be set before init; the options stored
		// after it are read by later login and switch intents.
		Matrix.init(context.getActivity());
		this.isShowClose = isShowClose;
		this.isSupportOffline = isSupportOffline;
		this.isShowSwitchButton = isShowSwitchButton;
		this.isHideWellcome = isHideWellcome;
		this.isAutoLoginHideUI = isAutoLoginHideUI;
		this.isShowDlgOnFailedAutoLogin = isShowDlgOnFailedAutoLogin;
		this.uiBackgroundPicPath = uiBackgroundPicPath;
	}

	private String getUiBackgroundPicPath() {
		return this.uiBackgroundPicPath;
	}
}
