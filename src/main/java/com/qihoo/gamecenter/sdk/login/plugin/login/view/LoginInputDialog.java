/*
 * Builds and runs a login panel: name and password fields with a saved-account drop-down, an
 * image-code row shown on demand, register and login buttons, and a hidden error-report dialog.
 * Setup order matters: setMainLayoutParent and setManualLoginProgress come first,
 * requestRemoteNames fetches names, and its callback calls setUserList, which on the UI thread
 * builds the views, fills the newest account and either auto-logs in or reports an action to the
 * LoginListener. doLogin hands a request to LoginManager with a CancellableCallback, and
 * handleLoginResult turns the reply into success handling or an error tip. Flags such as
 * useStoredPwd and pwdIsRealPassword, set by text watchers and fill methods, choose which password
 * is sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.prefs.AgreementStore;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.utils.CallbackResult;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.BindInLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountNameChecker;
import com.qihoo.gamecenter.sdk.login.plugin.callback.CancellableCallback;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.request.OneKeyLoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.account.RemoteNamesListener;
import com.qihoo.gamecenter.sdk.login.plugin.account.RemoveUserListener;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.UserListAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountHistory;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginReporter2;
import com.qihoo.gamecenter.sdk.login.plugin.handler.ManualLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.request.ImageCodeRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.utils.DataStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.UiUtils;
import com.qihoo.stat.QHStatDo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogView for dismiss and showView, and RegisterMainLayout.ResultCallback so JSON
 * replies, including the one requested by onRegister, arrive in onResult.
 */
public class LoginInputDialog extends RelativeLayout implements DialogView, RegisterMainLayout.ResultCallback {
	Activity activity;
	private String loginTag;
	Intent intent;
	LoginListener loginListener;

	/**
	 * Selects which field show() focuses: the name for mode 1, the password for mode 2, the
	 * security code for mode 3.
	 */
	int loginMode = QIHOO_USER_NORMAL_LOGIN_MODE;

	private ThemeHelper drawableLoader;
	
	private RelativeLayout contentRoot;
	private LinearLayout contentLayout;
	private TextView titleView;

	private RelativeLayout inputLayout;
	TextView tipView;

	CustEditText nameInput;
	private TextView nameTipView;

	CustEditText pwdInput;
	private TextView pwdTipView;

	private RelativeLayout securityCodeLayout;
	private CustEditText securityCodeInput;
	private LinearLayout securityCodeClickLayout;
	private ImageView securityCodeImage;

	private ListView userListView;
	private LinearLayout dropDownListLayout;
	UserListAdapter userListAdapter;
	private ImageView dropDownArrow;
	private boolean dropDownShown = false;
	RelativeLayout.LayoutParams clearButtonParams;
	ImageView clearNameButton;
	ImageView clearPwdButton;

	/**
	 * True while the password to send comes from saved history rather than from typing. Editing
	 * the name clears it; fillUserAndPwd, clearUserName and initUserInput set it. doLogin and
	 * buildRequest use it to choose stored credentials.
	 */
	boolean useStoredPwd = true;
	/**
	 * True when pwdInput holds what the user typed, so getEncryptedPassword hashes it; false when
	 * the field shows a placeholder and the saved password must be read from history. The password
	 * watcher sets it on every edit, so code that fills a placeholder has to clear it after
	 * calling setText.
	 */
	boolean pwdIsRealPassword = false;

	/**
	 * Code id from the last image-code reply; buildRequest receives it together with what the user
	 * typed into the code field.
	 */
	private String securityCode = null;

	private RelativeLayout buttonGroup;
	private CustButton rapidRegisterButton;
	private CustButton loginButton;
	private TextView forgetPwdView;

	/**
	 * 底部：注册相关提示
	 */
	private LinearLayout phoneRegisterLayout;
	private TextView phoneTipView;
	private ImageView phoneIcon;

	/**
	 * 底部：忘记密码提示
	 */
	private RelativeLayout forgetPwdLayout;
	private TextView forgetPwdBottomView;

	/**
	 * Read from the intent in the constructor; when true, initViews adds a close icon that reports
	 * CANCEL and finishes the activity.
	 */
	private boolean showCloseIcon;
	private ImageView closeButton;

	private RelativeLayout touchArea;

	/**
	 * Supplied through setManualLoginProgress. doLogin, onRegister and the login callback call it
	 * without a null check, so it has to be set before any login or registration starts; dismiss
	 * and isLoading check for null.
	 */
	ManualLoginProgress manualLoginProgress;
	private CancellableCallback loginCallback;
	private RemoteNamesListener remoteNamesCallback;
	private RemoveUserListener removeUserCallback;

	private RelativeLayout mainLayoutParent;
	
	private TextView securityCodeTipView;
	private TextView securityCodeHintView;
	
	LoginManager loginManager;

	/**
	 * Error-report pieces: the layout is built once by getErrorReportLayout, ipAddressView shows
	 * localIp, which a background lookup fills after failed logins that LoginManager will retry,
	 * and one AlertDialog is reused across displays.
	 */
	LinearLayout errorReportLayout;
	TextView ipAddressView;
	String localIp = null;
	AlertDialog errorReportDialog = null;

	ImageCheckBox agreeCheckBox = null;

	/**
	 * Only stores the inputs, reads the close-icon flag and creates the LoginManager and the two
	 * listeners. No views are created here, so nameInput and the other views stay null until
	 * setUserList runs initViews.
	 */
	public LoginInputDialog(Activity activity, String loginTag, Intent intent, LoginListener loginListener) {
		super(activity);
		this.activity = activity;
		this.loginTag = loginTag;
		this.intent = intent;
		this.loginListener = loginListener;
		
		showCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);

		drawableLoader = ThemeHelper.from(activity);
		loginManager = UiUtils.createLoginManager(loginListener);

		// Fixed 320dp width; the height follows the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 320),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		remoteNamesCallback = new RemoteNamesListener() {
			@Override
			public void onNames(String[] remoteNames) {
				// requestTime is set by requestRemoteNames, so this measures the round trip of the
				// remote name request.
				long now = System.currentTimeMillis();
				long duration = now - requestTime;
				Logger.log("LoginModule.", "LoginInputDialog", "LoadRemoteNames cost=" + duration);
				Logger.log("LoginModule.", "LoginInputDialog", "userList=");
				if (remoteNames != null) {
					for (String name : remoteNames) {
						if (name != null) {
							Logger.log("LoginModule.", "LoginInputDialog", name);
						} else {
							Logger.log("LoginModule.", "LoginInputDialog", "null");
						}
					}
				} else {
					Logger.log("LoginModule.", "LoginInputDialog", "list null");
				}
				// Merges the remote names into the account history and rebuilds the whole panel
				// through setUserList; a null array goes to buildUserList unchanged.
				LinkedList users = loginManager.buildUserList(remoteNames);
				LoginInputDialog.this.setUserList(users);
			}
		};
		removeUserCallback = new RemoveUserListener() {
			@Override
			public void onRemoved(boolean isRemoteSuccess, String userName) {
				Logger.log("LoginModule.", "LoginInputDialog", "onRemovedUser=" + userName + " isRemoteSuccess="
						+ isRemoteSuccess);
				// Shares this lock and the dropDownSelecting flag with dropDownListener.onDelete:
				// only a removal that onDelete started is applied, and clearing the flag lets the
				// next delete start.
				synchronized (removeUserCallback) {
					if (dropDownSelecting) {
						removeHistoryEntry(isRemoteSuccess, userName);
						dropDownSelecting = false;
					}
				}
			}
		};
	}

	/**
	 * Drops a deleted account from history and refreshes the drop-down. recentNames loses the name
	 * only when the remote delete succeeded; mergedEntries always loses the entry; localEntries is
	 * persisted only when it actually contained the name. The view updates are posted with
	 * runOnUiThread so they run on the UI thread whichever thread delivers onRemoved.
	 */
	private void removeHistoryEntry(boolean isRemoteSuccess, final String userName) {
		AccountHistory history = loginManager.getHistory();
		if (isRemoteSuccess) {
			history.recentNames.remove(userName);
		}
		AccountHistory.removeEntry(history.mergedEntries, userName);
		if (AccountHistory.removeEntry(history.localEntries, userName)) {
			history.persist();
			Logger.log("LoginModule.", "Plug.UserManager", "delete username = " + userName);
		}
		AccountHistory.logUserList("本地列表(最近在后)", history.localEntries);
		AccountHistory.logUserList("合并列表(最近在后)", history.mergedEntries);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUserList();
				// Three outcomes: an emptied list closes the drop-down and hides the clear
				// buttons, clearing the fields if the deleted name was the one shown; a shown name
				// deleted with others left clears the fields; otherwise the list is re-filtered by
				// the current name and resized.
				int count = userListAdapter.getCount();
				if (count == 0) {
					if (userName.equals(getUserName())) {
						nameInput.setText("");
						pwdInput.setText("");
					}
					updateDropDown(false);
					hideClearButtons();
				} else if (userName.equals(getUserName())) {
					nameInput.setText("");
					pwdInput.setText("");
				} else {
					filterUserList(getUserName());
					setDropDownHeight(activity, userListAdapter.getCount());
				}
			}
		});
	}

	/**
	 * Switches the bottom area from the phone-register row to the forget-password row and relabels
	 * the register button. phoneTipView becomes INVISIBLE rather than GONE because clickListener
	 * tests exactly that state to send register clicks to the register dialog instead of
	 * onRegister.
	 */
	private void showRapidRegister() {
		rapidRegisterButton.setText(StringResources.getString(StringKey.reg_quick_register));
		phoneTipView.setVisibility(View.INVISIBLE);
		phoneIcon.setVisibility(View.INVISIBLE);
		phoneRegisterLayout.setVisibility(View.GONE);
		
		forgetPwdLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Caps the list at three visible rows, with height itemHeight*count + divider*(count+1). With
	 * itemHeight 40, divider 1 and 5 names, count becomes 3 and the height 3*40 + 4*1 = 124
	 * pixels. A count of zero leaves the layout unchanged.
	 */
	private void setDropDownHeight(Context context, int count) {
		if (count > 3) {
			count = 3;
		}
		if (count > 0) {
			int itemHeight = DropDownItemView.getItemHeight(context);
			int dividerHeight = userListView.getDividerHeight();
			Logger.log("LoginModule.", "LoginInputDialog", "itemHeight=" + itemHeight);
			Logger.log("LoginModule.", "LoginInputDialog", "dividerHeight=" + dividerHeight);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(-1, itemHeight * count + dividerHeight
					* (count + 1));
			userListView.setLayoutParams(listParams);
		}
	}

	private void setButtonBackgrounds(final View v, int statePressed, int stateFocused) {
		final Drawable pressed = ThemeHelper.getDrawable(statePressed);
		final Drawable focused = ThemeHelper.getDrawable(stateFocused);
		final Drawable disabled = ThemeHelper.getDrawable(stateFocused);
		if (pressed != null && focused != null && disabled != null) {
			ThemeHelper.applyStates(v, pressed, focused, disabled);
		}
	}

	private void showErrorTip(StringKey tipId) {
		showErrorMessage(StringResources.getString(tipId));
	}

	/**
	 * Fills a saved account into the fields and decides how its password is sent, by the saved
	 * value: "none" keeps typing required (useStoredPwd false, password field untouched); "auto"
	 * or fewer than 32 characters clears the field; 32 or more shows a placeholder.
	 * nameInput.setText fires the name watcher, which clears useStoredPwd, and pwdInput.setText
	 * fires the password watcher, which sets pwdIsRealPassword, so both flags are assigned after
	 * the setText calls.
	 */
	private void fillUserAndPwd(String userName, String password) {
		if (nameInput == null || pwdInput == null) {
			return;
		}
		Logger.log("LoginModule.", "LoginInputDialog", "setUserNameTextAndPwdTextByStorePwd=" + userName);
		nameInput.setText(userName);
		nameInput.setSelection(userName.length());
		if ("none".equals(password)) {
			useStoredPwd = false;
			LoginReporter.report("2");
		} else if ("auto".equals(password) || password.length() < 32) {
			useStoredPwd = true;
			pwdInput.setText("");
			pwdIsRealPassword = false;
			LoginReporter.report("5");
		} else {
			useStoredPwd = true;
			// Example: a 40-character saved value shows its first 10 characters;
			// getEncryptedPassword ignores them and reads the saved value, because
			// pwdIsRealPassword is false.
			pwdInput.setText(password.substring(0, 10));
			pwdInput.setSelection(password.length() < 10 ? password.length() : 10);
			pwdIsRealPassword = false;
			LoginReporter.report("3");
		}
		// Narrows the drop-down to names matching the filled account and tells LoginManager which
		// account is current.
		filterUserList(userName);
		loginManager.setUserName(userName);
	}

	/**
	 * The single place that opens or closes the saved-account list. Before initViews creates the
	 * adapter it does nothing; with no names the arrow is hidden and the list closed whatever
	 * shown says. Otherwise it records the state, positions and sizes the list, and swaps the
	 * arrow's themed drawables between the open pair and the closed pair.
	 */
	private void updateDropDown(boolean shown) {
		if (userListAdapter == null) {
			return;
		}
		if (userListAdapter.getCount() == 0) {
			dropDownArrow.setVisibility(View.GONE);
			toggleDropDownLayout(false);
			return;
		}
		dropDownArrow.setVisibility(View.VISIBLE);
		dropDownShown = shown;
		toggleDropDownLayout(shown);
		if (shown) {
			setDropDownHeight(activity, userListAdapter.getCount());
		}
		if (shown) {
			setButtonBackgrounds(dropDownArrow, 1073741842, 1073741844);
		} else {
			setButtonBackgrounds(dropDownArrow, 1073741841, 1073741843);
		}
	}

	/**
	 * Rejects names holding any of = % < > ' " & ^, stopping at the first hit. Example: "ab<c"
	 * returns true, "abc" returns false.
	 */
	private static boolean isContainSpecialChar(String name) {
		boolean found = false;
		for (char c : name.toCharArray()) {
			if (c == '=' || c == '%' || c == '<' || c == '>' || c == '\'' || c == '"' || c == '&' || c == '^') {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Routes a finished login. With no active LoginManager instance the result is only logged and
	 * the state is not reset. Otherwise success reports action 0; a failure that will not be
	 * retried, while one-key login is available, hides the keyboard and reports action 12; any
	 * other failure reports action 2. resetLoginState then clears the auto-login flags for the
	 * next attempt.
	 */
	private void handleLoginCallback(JSONObject loginResult) {
		if (LoginManager.getActiveInstance() == null) {
			Logger.log("LoginModule.", "LoginInputDialog", "login invilidate");
		} else {
			if (handleLoginResult(loginResult)) {
				loginListener.onAction(0, null);
			} else if (!loginManager.shouldRetry() && UiUtils.isOneKeyAvailable(activity)) {
				UiUtils.hideKeyboard(activity);
				loginListener.onAction(12, null);
			} else {
				loginListener.onAction(2, null);
			}
			resetLoginState();
		}
	}

	/**
	 * Returns true only for errno 0. A reply without errno reads as -1 and falls into the
	 * network-failure branch. Any non-zero errno is kept in errorCode, so the tip shown afterwards
	 * carries it as a suffix.
	 */
	private boolean handleLoginResult(JSONObject json) {
		String jsonText = json != null ? json.toString() : "null";
		Logger.log("LoginModule.", "LoginInputDialog", "return data = " + jsonText);
		if (json != null) {
			int errno;
			try {
				errno = json.optInt("errno", -1);
				if (errno != 0) {
					errorCode = String.valueOf(errno);
					// When LoginManager will retry, a background thread takes the first
					// non-loopback IPv4 address of the device's interfaces into localIp for the
					// error-report dialog; a SocketException is only logged and leaves localIp as
					// it was.
					if (loginManager.shouldRetry()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
									while (interfaces != null && interfaces.hasMoreElements()) {
										Enumeration<InetAddress> addresses = interfaces.nextElement()
												.getInetAddresses();
										while (addresses.hasMoreElements()) {
											InetAddress address = addresses.nextElement();
											if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
												localIp = address.getHostAddress();
												return;
											}
										}
									}
								} catch (SocketException e) {
									ErrorLog.log("LoginInputDialog", "get ip error!", e);
								}
							}
						}).start();
					}
				}
				String errmsg = json.optString("errmsg", null);

				if (errno == 0) {
					// Passes the current name, the raw password field text and whether it was
					// typed, so LoginManager can update the saved history; the drop-down is then
					// rebuilt from that history.
					loginManager.handleResult(json, loginManager.getCurrentName(), pwdInput.getText().toString(),
							pwdIsRealPassword);
					updateUserList();
					if ("SOCIAL_PAY".equalsIgnoreCase("pay")) {
						((ManualLoginPlugin) loginListener).onPayResult(activity, json.toString());
					} else {
						// The hosting activity must be a CallbackActivity, or the cast throws
						// ClassCastException. The JSON goes back through execCallback before the
						// activity finishes, and BindInLoginPlugin.showAfterLogin then receives
						// the activity and intent.
						CallbackActivity ca = (CallbackActivity) activity;
						Logger.log("LoginModule.", "LoginInputDialog", "setFinish , data is " + json.toString());
						ca.execCallback(json.toString());
						activity.finish();
						BindInLoginPlugin.showAfterLogin(activity, intent);
					}
					return true;
				}

				// Each known server errno maps to a localized tip; codes without a case fall to
				// the final branch.
				if (errno == 5006) {
					showErrorTip(StringKey.pay_login_name_can_not_be_empty);
				} else if (errno == 5007) {
					// Remembers the name and time of a wrong-password failure; the login button
					// then refuses the same name for NAME_PWD_ERROR_INTERVAL without contacting
					// the server. The time is stored only for a non-empty name.
					lastFailedName = getUserName();
					if (!TextUtils.isEmpty(lastFailedName)) {
						lastFailTime = System.currentTimeMillis();
					}
					showErrorTip(StringKey.pay_login_name_or_pwd_error);
				} else if (errno == 5008) {
					showErrorTip(StringKey.pay_login_account_invalid);
				} else if (errno == 5009) {
					showErrorTip(StringKey.pay_login_name_or_pwd_error);
				} else if (errno == 5010) {
					showErrorTip(StringKey.pay_security_code_hint_tip);
					// The server asks for an image code: the code row appears, a new image is
					// requested, and setImeOptions(true) moves the Done action from the password
					// to the code field.
					securityCodeLayout.setVisibility(View.VISIBLE);
					new ImageCodeRequest(activity, intent).request(securityCodeCallback);
					setImeOptions(true);
				} else if (errno == 5011) {
					showErrorTip(StringKey.pay_security_code_error);
					// Wrong code: a fresh image and code id are requested, while the row stays
					// visible.
					new ImageCodeRequest(activity, intent).request(securityCodeCallback);
				} else if (errno == 5012) {
					showErrorTip(StringKey.pay_login_fail);
				}

				else if (errno == 5025) {
					showErrorTip(StringKey.pay_login_too_times);
				}

				else if (errno == 5099) {
					showErrorTip(StringKey.pay_login_fail);
				}

				else if (errno == 99101) {
					showErrorTip(StringKey.pay_login_fail);
				}

				else if (errno == 99102) {
					showErrorTip(StringKey.pay_login_fail);
				}

				else if (errno == 4010206) {
					showErrorTip(StringKey.pay_login_name_or_pwd_error);
				} else if (errno == 4010207) {
					showErrorTip(StringKey.pay_login_expiry);
				}

				else if (errno == 1020400) {
					// Prefers the server's own message for this code and falls back to the local
					// tip.
					if (!TextUtils.isEmpty(errmsg)) {
						showErrorMessage(errmsg);
					} else {
						showErrorTip(StringKey.serverret_autch_wronge_toomuch_times);
					}
				} else if (errno == -1) {
					if (loginManager.isNetworkError()) {
						ToastUtil.show(activity, StringResources.getString(StringKey.network_not_connected),
								Toast.LENGTH_SHORT);
					} else {
						showErrorTip(StringKey.pay_login_fail);
					}
				} else {
					// Login type 3 is the token login set by handleExternalArgs; for it a few
					// errnos replace the server message with local strings, and unmatched errnos
					// keep errmsg. If no message remains, the name-or-password tip is shown.
					if (loginManager.getLoginType() == 3) {
						switch (errno) {
						case 1034:
							errmsg = StringResources.getString(StringKey.serverret_phone_length);
							break;
						case 221:
							errmsg = StringResources.getString(StringKey.serverret_account_disabled);
							break;
						case 222:
							errmsg = StringResources.getString(StringKey.serverret_account_invalid);
							break;
						case 1030:
							errmsg = StringResources.getString(StringKey.serverret_phonenum_empty);
							break;
						case 105000:
						case 105001:
							errmsg = StringResources.getString(StringKey.serverret_login_failed);
							break;
						}
					}
					if (TextUtils.isEmpty(errmsg)) {
						showErrorTip(StringKey.pay_login_name_or_pwd_error);
					} else {
						showErrorMessage(errmsg);
					}
				}
				return false;
			} catch (JSONException e) {
				ErrorLog.log("LoginInputDialog", "set res error!", e);
				return false;
			}
		}
		// A null reply gets the generic failure tip.
		showErrorTip(StringKey.pay_login_fail);
		return false;
	}

	/**
	 * Last error code appended to error tips; an empty string means no suffix. Set from failed
	 * replies and from show()'s extras.
	 */
	String errorCode = "";

	/**
	 * Shows a tip above the inputs. When suppressErrorTip is set the call is swallowed and the
	 * flag cleared, so exactly one tip is hidden; setUserList sets it after starting an
	 * auto-login. Example: a tip with errorCode "5012" becomes the tip followed by
	 * login_errcode_tip_fmt formatted with 5012.
	 */
	private void showErrorMessage(String tip) {
		if (suppressErrorTip) {
			suppressErrorTip = false;
			return;
		}
		tipView.setVisibility(View.VISIBLE);
		String extra = "";
		if (!TextUtils.isEmpty(errorCode)) {
			extra = String.format(StringResources.getString(StringKey.login_errcode_tip_fmt), errorCode);
			tip += extra;
		}
		tipView.setText(tip);
	}

	/**
	 * Reads the reply of an image-code request: "sc" becomes securityCode for the next login, and
	 * "bitmap" is Base64-decoded into the displayed image. A reply without "sc" throws before the
	 * image is decoded, so the old image stays; an image that does not decode also leaves the old
	 * picture.
	 */
	private ResponseCallback securityCodeCallback = new ResponseCallback() {
		@Override
		public void onResponse(String response, Context context) {
			super.onResponse(response, context);
			String json = getResponse();
			if (!TextUtils.isEmpty(json)) {
				Bitmap bitmap = null;
				try {
					JSONObject reply = new JSONObject(json);
					securityCode = reply.getString("sc");
					byte[] bitmapArray = Base64Util.decode(reply.optString("bitmap"), 23);
					bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				} catch (JSONException e) {
					ErrorLog.log("LoginInputDialog", "verify task cb error!", e);
				}
				if (bitmap != null) {
					securityCodeImage.setImageBitmap(bitmap);
				}
			}
		}
	};

	/**
	 * Any key in a text field closes the drop-down; returning false lets the field still handle
	 * the key.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			updateDropDown(false);
			return false;
		}
	};

	/**
	 * True while a delete started from the drop-down is waiting for its RemoveUserListener reply;
	 * read and written under the removeUserCallback lock.
	 */
	private boolean dropDownSelecting = false;

	/**
	 * Starts a remote delete only when none is pending, so further delete taps while waiting are
	 * ignored.
	 */
	private DropDownItemView.DeleteListener dropDownListener = new DropDownItemView.DeleteListener() {
		@Override
		public void onDelete(String userName) {
			synchronized (removeUserCallback) {
				if (!dropDownSelecting) {
					dropDownSelecting = true;
					loginManager.removeUser(removeUserCallback, userName);
				}
			}
		}
	};

	/**
	 * Shared by most clickable views and matched by identity. Clicks are ignored unless the
	 * listener's mode is 2. Any click other than on the arrow closes the drop-down first; a click
	 * on the arrow flips it.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (loginListener.getMode() == 2) {
				if (dropDownArrow != v) {
					updateDropDown(false);
				}
				if (dropDownArrow == v) {
					dropDownShown = dropDownShown ? false : true;
					updateDropDown(dropDownShown);
				} else if(forgetPwdView == v || forgetPwdBottomView == v) {
					// The forget-password action gets a find_pwd_account key in every case, empty
					// when no name is typed.
					Map map = new HashMap();
					String name = getUserName();
					if (!TextUtils.isEmpty(name)) {
						map.put("find_pwd_account", name);
					} else {
						map.put("find_pwd_account", "");
					}
					loginListener.onAction(9, map);
					QHStatDo.event("360sdk_login_find_pwd_click", null);
				}else if (securityCodeClickLayout == v) {
					new ImageCodeRequest(activity, intent).request(securityCodeCallback);
				} else if (contentRoot == v) {
					updateDropDown(false);
				} else if (clearPwdButton == v) {
					pwdInput.setText("");
				} else if (rapidRegisterButton == v) { 
					// INVISIBLE is the state showRapidRegister leaves, so after it the button
					// opens the register dialog through action 7; otherwise it starts one-key
					// registration in onRegister.
					if (phoneTipView.getVisibility() == View.INVISIBLE) {
						Map extra = new HashMap();
						extra.put("dlgtype", "360register");
						loginListener.onAction(7, extra);
					} else {
						onRegister();
					}
						Logger.log("LoginModule.", "LoginInputDialog", "rapidRegisterBtn");
				} else if (loginButton == v) {
					// Validation order for the login button: network, then a name and a usable
					// password (a saved "none" counts as missing), then the recent wrong-password
					// block, special characters, and a non-empty code when the code row is shown.
					// doLogin(true) runs only when every check passes.
					if (UiUtils.checkNetwork(activity, StringResources.getString(StringKey.network_not_connected))) {
						String name = getUserName().trim();
						String pwd = getEncryptedPassword();
						if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd) || pwd.equals("none")) {
							tipView.setVisibility(View.VISIBLE);
							tipView.setText(StringResources.getString(StringKey.pay_username_or_password_null));
						}
						else {
							tipView.setVisibility(View.INVISIBLE);
							// Example: a name failed with errno 5007 at time t; pressing login
							// with the same name at t+60s shows the error tip again without a
							// request, while at t+181s the request goes out because more than
							// 180000 ms have passed.
							if (!TextUtils.isEmpty(lastFailedName) && lastFailedName.equals(name)
									&& System.currentTimeMillis() - lastFailTime <= NAME_PWD_ERROR_INTERVAL) {
								showErrorTip(StringKey.pay_login_name_or_pwd_error);
							} else if (isContainSpecialChar(name)) {
								showErrorTip(StringKey.reg_name_with_special);
							} else {
								if (securityCodeLayout.getVisibility() == View.VISIBLE) {
									String input = getSecurityCode();
									if (input == null || input.length() == 0) {
										showErrorTip(StringKey.security_code_tip);
										return;
									}
								}
								doLogin(true);
							}
						}
						
					}
				} else if (closeButton == v) {
					// Close icon: reports CANCEL to the caller and finishes the activity.
					CallbackActivity ca = (CallbackActivity) activity;
					ca.execCallback(CallbackResult.Code.CANCEL);
					activity.finish();
				}
			}
		}

	};
	
	/**
	 * Shows the error report with the last looked-up IP. localIp is null until a lookup succeeds,
	 * so the text then ends in "null". One AlertDialog is created and reused; its window content
	 * is replaced with errorReportLayout right after show(), and only when it was not already
	 * showing.
	 */
	private void showErrorReport(Context context) {
		ipAddressView.setText("ip地址：" + localIp);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (errorReportDialog == null) {
			errorReportDialog = builder.create();
		}
		errorReportDialog.setCancelable(true);
		if (!errorReportDialog.isShowing()) {
			errorReportDialog.show();
			errorReportDialog.getWindow().setContentView(errorReportLayout);
		}
	}

	/**
	 * Enter or Done on the password or code field submits the login. Key events other than
	 * ACTION_DOWN are consumed without action, so one key press with its down and up events logs
	 * in once. With the code row visible an empty code does nothing; otherwise an empty password
	 * shows the missing-input tip. Every handled action returns true.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Logger.log("LoginModule.", "LoginInputDialog", "actionId = " + actionId);
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (securityCodeLayout.getVisibility() == View.VISIBLE) {
					if (!TextUtils.isEmpty(getSecurityCode())) {
						Logger.log("LoginModule.", "LoginInputDialog", "验证码登录");
						doLogin(true);
					}
				} else {
					if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
						Logger.log("LoginModule.", "LoginInputDialog", "密码登录");
						doLogin(true);
					} else {
						tipView.setVisibility(View.VISIBLE);
						tipView.setText(StringResources.getString(StringKey.pay_username_or_password_null));
					}
				}
				return true;
			}
			return false;
		}

	};

	/**
	 * Puts the Done action on the last visible field: with the code row shown (true) name and
	 * password go Next and the code gets Done; otherwise the password gets Done.
	 */
	private void setImeOptions(boolean isLoginBtnStatus) {
		if (isLoginBtnStatus) {
			nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			pwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}

	/**
	 * Hides the panel and the login progress overlay, if one was supplied.
	 */
	@Override
	public final void dismiss() {
		setVisibility(View.GONE);
		if (manualLoginProgress != null) {
			manualLoginProgress.hide();
		}
	}

	/**
	 * Set by the show_auto_login_progress extra; makes doLogin report action 4 instead of showing
	 * the manual progress overlay. Cleared by resetLoginState.
	 */
	private boolean showAutoLoginProgress = false;

	/**
	 * Sends one login with the current fields. The condition groups as (!useProgress &&
	 * useStoredPwd) || showAutoLoginProgress: an auto-login with a saved password, or any login
	 * while the auto-progress flag is set, reports action 4; everything else shows the manual
	 * progress overlay. Example: doLogin(true) with the flag clear shows the overlay;
	 * doLogin(false) with useStoredPwd true reports action 4.
	 */
	private void doLogin(boolean useProgress) {
		UiUtils.hideKeyboard(activity);
		loginManager.setManualLogin(useProgress);
		if (!useProgress && useStoredPwd || showAutoLoginProgress) {
			loginListener.onAction(4, null);
			LoginReporter.report("5");
		} else {
			manualLoginProgress.showWithTips(StringResources.getString(StringKey.login_ongoing));
		}
		// A manual login without a type yet is tagged as type 2; a preset type such as the token
		// login's 3 is kept.
		if (useProgress && loginManager.getLoginType() == 0) {
			loginManager.setLoginType(2);
		}
		loginManager.setUserName(getUserName());
		loginManager.setPassword(getEncryptedPassword());
		LoginManager.LoginRequest report = loginManager.buildRequest(useStoredPwd, securityCode, getSecurityCode());
		// The previous callback is flagged cancelled before the new one replaces it, so only the
		// newest login's callback is left active; both handlers clear loginCallback when they run.
		if (loginCallback != null) {
			loginCallback.cancelled = true;
		}
		loginCallback = new CancellableCallback() {
			public void onCancelled() {
				loginCallback = null;
				manualLoginProgress.hide();
			}

			public void onResult(JSONObject loginResult) {
				loginCallback = null;
				handleLoginCallback(loginResult);
			}
		};
		// useStoredToken is true only when the saved-password path produced a request that is not
		// valid; submit receives its negation.
		boolean useStoredToken = useStoredPwd && !report.isValid();
		loginManager.submit(loginCallback, report, !useStoredToken);
	}

	/**
	 * Name and time of the last wrong-password reply, consulted by the login button together with
	 * NAME_PWD_ERROR_INTERVAL.
	 */
	private String lastFailedName = null;
	private long lastFailTime = 0;

	private static final int NAME_PWD_ERROR_INTERVAL = 3 * 60 * 1000; // 3分钟内

	private long requestTime;

	/**
	 * Applies login options passed in by show() or onResult and may start a login at once.
	 * login_name starts a password login with the given password treated as typed, so it is hashed
	 * on submit; token_login_account starts a type-3 token login with an empty password field.
	 * Returns true only when one of these logins started, which show() uses to skip its manual-UI
	 * stat event. A null map does nothing.
	 */
	private boolean handleExternalArgs(Map extra) {
		boolean started = false;
		if (extra != null) {
			String isLocalPhoneAccount = (String) extra.get("is_local_phone_account");
			if (!TextUtils.isEmpty(isLocalPhoneAccount) && isLocalPhoneAccount.equals("true")) {
				loginManager.markLocalPhone();
			}
			String showAutoLoginProgress = (String) extra.get("show_auto_login_progress");
			if (!TextUtils.isEmpty(showAutoLoginProgress) && showAutoLoginProgress.equals("true")) {
				this.showAutoLoginProgress = true;
			}
			if (extra.containsKey("login_name")) {
				String userName = (String) extra.get("login_name");
				String password = (String) extra.get("login_pwd");
				String loginType = (String) extra.get("login_type");
				// Filling the fields first matters: the name watcher clears useStoredPwd and
				// pwdIsRealPassword becomes true, so doLogin hashes the supplied password instead
				// of reading history.
				setUserNameTextAndRealPwdText(userName, password);
				loginManager.setUserName(userName);
				LoginReporter.report(loginType);
				doLogin(true);
				started = true;
			} else if (extra.containsKey("token_login_account")) {
				String account = (String) extra.get("token_login_account");
				String token = (String) extra.get("token_login_token");
				String newPassword = (String) extra.get("token_login_new_password");
				String loginType = (String) extra.get("login_type");
				// The empty password still marks pwdIsRealPassword; the credential that counts
				// here is the TokenLogin set next.
				setUserNameTextAndRealPwdText(account, "");
				loginManager.setTokenLogin(new LoginManager.TokenLogin(account, token, newPassword));
				loginManager.setLoginType(3);
				loginManager.setUserName(account);
				LoginReporter.report(loginType);
				doLogin(true);
				started = true;
			}
		}
		return started;
	}

	/**
	 * Handles the JSON reply of the one-key registration request, found under the "result" key.
	 * errno 9997 opens the no-SIM dialog; 0 and 1037 turn the returned mobile number and temporary
	 * token into a token login through handleExternalArgs; any other errno opens the
	 * no-phone-number dialog and sends a failure stat event. A reply missing errno, tmptoken or
	 * mobile ends in the JSONException log.
	 */
	@Override
	public final void onResult(Map resultMap) {
		Logger.log("LoginModule.", "check", resultMap.get("result"));
		try {
			JSONObject jsonpObject = new JSONObject((String) resultMap.get("result"));
			final int err = jsonpObject.getInt("errno");
			switch (err) {
			case 9997:
				Map extra = new HashMap();
				extra.put("dlgtype", "nosim");
				loginListener.onAction(7, extra);
				break;
			case 1037:
			case 0:
				// Only errno 0 stores the raw reply; 1037 still logs in with its token.
				if (err == 0) {
					DataStore.save(jsonpObject.toString(), "up_line_sms");
				}
				String tokenString = jsonpObject.getString("tmptoken");
				String mobile = jsonpObject.getString("mobile");

				UiUtils.hideKeyboard(activity);

				Map extraMap = new HashMap();
				extraMap.put("token_login_account", mobile);
				extraMap.put("token_login_token", tokenString);
				// login_type 4 reaches LoginReporter, and is_local_phone_account makes
				// handleExternalArgs call markLocalPhone.
				extraMap.put("login_type", "4");
				extraMap.put("is_local_phone_account", "true");

				handleExternalArgs(extraMap);
				break;
			default:
				Map dlg = new HashMap();
				dlg.put("dlgtype", "nophonenum");
				loginListener.onAction(7, dlg);
				HashMap map = new HashMap();
				String errmsg = "";
				try {
					errmsg = jsonpObject.optString("errmsg", "");
				} catch (Exception e) {

				}
				map.put("login_error_no", "" + err);
				map.put("login_error_msg", errmsg);
				map.put("login_account_type", "phone");
				map.put("login_is_auto", "false");
				QHStatDo.event("360sdk_login_failed", map);
				break;
			}

		} catch (JSONException e) {
			ErrorLog.log("LoginInputDialog", "onRes error!", e);
		}
	}

	/**
	 * Values for loginMode, read by show() to pick the focused field.
	 */
	private final static int QIHOO_USER_NORMAL_LOGIN_MODE = 1;
	private final static int QIHOO_USER_NAME_LOGIN_MODE = 2;
	private final static int QIHOO_USER_SECURITY_LOGIN_MODE = 3;

	/**
	 * mergedEntries is ordered with the newest last, so it is read backwards to give the adapter
	 * the newest name first. Null entries are skipped. When no names remain, the adapter is given
	 * an empty list.
	 */
	private void updateUserList() {
		AccountHistory history = loginManager.getHistory();
		String[] userList = null;
		if (history.mergedEntries.size() > 0) {
			List<String> nameList = new ArrayList<String>();
			for (int i = history.mergedEntries.size() - 1; i >= 0; i--) {
				AccountHistory.AccountEntry entry = (AccountHistory.AccountEntry) history.mergedEntries.get(i);
				if (entry != null) {
					nameList.add(entry.userName);
				}
			}
			int size = nameList.size();
			if (size > 0) {
				userList = new String[size];
				for (int i = 0; i < size; ++i) {
					userList[i] = nameList.get(i);
				}
			}
		}
		if (userList != null) {
			// Reached only when at least one non-null entry exists; the name of the history's last
			// entry is passed to the adapter alongside the list.
			String lastName = loginManager.getHistory().getLastEntry().userName;
			Logger.log("LoginModule.", "LoginInputDialog", "initDropDownListData = " + lastName);
			userListAdapter.setData(userList, lastName);
		} else {
			userListAdapter.setData(new String[0], "");
		}
	}

	/**
	 * Shows exactly one of the two clear buttons: the password one when true, the name one when
	 * false.
	 */
	final void setClearButtonsVisible(boolean showPwdButton) {
		if (showPwdButton) {
			clearNameButton.setVisibility(View.GONE);
			clearPwdButton.setVisibility(View.VISIBLE);
		} else {
			clearNameButton.setVisibility(View.VISIBLE);
			clearPwdButton.setVisibility(View.GONE);
		}
	}

	final void hideClearButtons() {
		clearNameButton.setVisibility(View.GONE);
		clearPwdButton.setVisibility(View.GONE);
	}

	/**
	 * Keeps the name text clear of the icons on its right edge: focused, the right padding is 68dp
	 * when saved accounts exist (arrow plus clear button) or 33dp without; unfocused, 48dp or 18dp
	 * since the clear buttons are hidden. An empty field keeps the clear button hidden.
	 */
	private void onNameFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			setClearButtonsVisible(false);
			if (loginManager.getHistory().hasEntries()) {
				nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 68), 0);
			} else {
				nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 33), 0);
			}
			if (TextUtils.isEmpty(nameInput.getText().toString())) {
				clearNameButton.setVisibility(View.GONE);
			}
		} else {
			hideClearButtons();
			if (loginManager.getHistory().hasEntries()) {
				nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 48), 0);
			} else {
				nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 18), 0);
			}
		}
	}

	/**
	 * Same scheme for the password: 33dp right padding while focused to leave room for the clear
	 * button, 18dp otherwise, with the button shown only when there is text.
	 */
	private void onPwdFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			setClearButtonsVisible(true);
			pwdInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 33), 0);
			if (TextUtils.isEmpty(pwdInput.getText().toString())) {
				clearPwdButton.setVisibility(View.GONE);
			} else {
				clearPwdButton.setVisibility(View.VISIBLE);
			}
		} else {
			hideClearButtons();
			pwdInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 18), 0);
		}
	}

	/**
	 * setText fires the name watcher, which clears useStoredPwd, so the flag is set back to true
	 * afterwards.
	 */
	private void clearUserName() {
		nameInput.setText("");
		nameInput.requestFocus();
		UiUtils.showKeyboard(activity, nameInput);
		useStoredPwd = true;
	}
	
	/**
	 * True when the intent's function_code extra is 258; such launches skip auto-login and the
	 * one-key action.
	 */
	private boolean isTargetFunction() {
		return intent.getIntExtra("function_code", -1) == 258;
	}

	/**
	 * The list lives in mainLayoutParent, so it is placed from the arrow's window coordinates: its
	 * width is inputLayout's width minus 16dp and its top margin the arrow's y plus 8dp. Example
	 * at density 2: an input width of 600px gives 568px, and an arrow at y=300 gives topMargin
	 * 316.
	 */
	private void toggleDropDownLayout(boolean shown) {
		if (shown) {
			int margin = UiUtils.dp(activity, 8);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(inputLayout.getWidth() - margin * 2,
					-2);
			int[] location = new int[2];
			dropDownArrow.getLocationInWindow(location);
			params.topMargin = location[1] + margin;
			params.leftMargin = margin * 2;
			params.rightMargin = margin * 2;
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			dropDownListLayout.setLayoutParams(params);
			dropDownListLayout.setVisibility(View.VISIBLE);
		} else {
			dropDownListLayout.setVisibility(View.GONE);
		}
	}

	private void filterUserList(String userName) {
		userListAdapter.filter(userName);
	}

	/**
	 * Typed passwords are hashed with Md5Util; otherwise the saved value for the current name
	 * comes from history, which can be the "none" marker that the login button rejects.
	 */
	private String getEncryptedPassword() {
		String password;
		if (pwdIsRealPassword) {
			password = Md5Util.encode(pwdInput.getText().toString());
		} else {
			String userName = getUserName();
			password = loginManager.getHistory().getPassword(userName);
		}
		return password;
	}

	/**
	 * Called when the surrounding view scrolls; the list was placed from the arrow's old window
	 * position, so it is closed.
	 */
	public final void onScrolled() {
		Logger.log("LoginModule.", "LoginInputDialog", "onScrolled");
		updateDropDown(false);
	}

	/**
	 * First step of setup: the reply reaches remoteNamesCallback, which calls setUserList.
	 */
	public final void requestRemoteNames() {
		requestTime = System.currentTimeMillis();
		loginManager.requestRemoteNames(remoteNamesCallback);
	}

	/**
	 * Stores the merged accounts, then on the UI thread builds the views, fills the newest account
	 * and picks the first step: auto-login if checkAutoLogin allows it, else one-key action 12
	 * when available and the launch is not function 258, else action 2. LoginReporter2 records
	 * which of the three happened.
	 */
	public final void setUserList(LinkedList allEntries) {
		loginManager.setUserList(allEntries);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				initViews();
				initUserInput();
				if (checkAutoLogin()) {
					doLogin(false);
					// The login result arrives later through the callback, so setting the flag
					// after doLogin still hides the first error tip of this auto-login.
					suppressErrorTip = true;
					LoginReporter2 reporter2 = new LoginReporter2(activity, intent);
					reporter2.report("1");
				} else {
					if (!isTargetFunction() && UiUtils.isOneKeyAvailable(activity)) {
						UiUtils.hideKeyboard(activity);
						loginListener.onAction(12, null);
						LoginReporter2 reporter2 = new LoginReporter2(activity, intent);
						reporter2.report("2");
					} else {
						loginListener.onAction(2, null);
						LoginReporter2 reporter2 = new LoginReporter2(activity, intent);
						reporter2.report("3");
					}
				}
			}
		});
	}

	/**
	 * Builds the whole panel in code: title, tip line, name and password rows, the hidden code
	 * row, agreement and license line, register and login buttons, two alternative bottom rows,
	 * the saved-account list, a hidden error-report touch area and an optional close icon.
	 * RelativeLayout rules refer to siblings by ViewId ordinals, so each id is set before a later
	 * rule uses it.
	 */
	private void initViews() {
		contentRoot = new RelativeLayout(activity);
		contentRoot.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootParams.topMargin = 8;
		contentRoot.setLayoutParams(rootParams);
		addView(contentRoot);
		contentRoot.setOnClickListener(clickListener);
		Activity context = activity;
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentRoot.addView(contentLayout);
		int margin = UiUtils.dp(context, 12);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
		titleParams.topMargin = margin;
		titleParams.bottomMargin = margin;
		titleView = new TextView(context);
		titleView.setLayoutParams(titleParams);
		titleView.setTextColor(Color.parseColor("#ff7f16"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setText(StringResources.getString(StringKey.logininput_dlg_title));
		contentLayout.addView(titleView);
		// Touching the title closes the drop-down and returns false so the touch is not consumed.
		titleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				updateDropDown(false);
				return false;
			}
		});
		int margin2 = UiUtils.dp(context, 8);
		RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputLayoutParams.leftMargin = margin2;
		inputLayoutParams.rightMargin = margin2;
		inputLayoutParams.topMargin = UiUtils.dp(context, 28);
		inputLayoutParams.bottomMargin = margin2;
		inputLayout = new RelativeLayout(context);
		inputLayout.setId(ViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
		inputLayout.setLayoutParams(inputLayoutParams);
		contentRoot.addView(inputLayout);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, -2);
		tipParams.leftMargin = margin2;
		tipView = new TextView(context);
		tipView.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741766));
		tipView.setId(ViewId.INPUT_TIP_ID.ordinal());
		tipView.setPadding(4, 0, 4, 0);
		tipView.setLayoutParams(tipParams);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		tipView.setTextColor(-1408142);
		tipView.setText(StringResources.getString(StringKey.pay_login_name_or_pwd_error));
		tipView.setGravity(Gravity.CENTER);
		// INVISIBLE rather than GONE keeps the tip's space, so the rows below do not move when an
		// error appears.
		tipView.setVisibility(View.INVISIBLE);
		inputLayout.addView(tipView);
		RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(-1, UiUtils.dp(context,
				44));
		nameLayoutParams.leftMargin = margin2;
		nameLayoutParams.rightMargin = margin2;
		nameLayoutParams.addRule(RelativeLayout.BELOW, ViewId.INPUT_TIP_ID.ordinal());
		RelativeLayout nameLayout = new RelativeLayout(context);
		nameLayout.setId(ViewId.INPUT_NAME_LAYOUT_ID.ordinal());
		nameLayout.setLayoutParams(nameLayoutParams);
		nameLayout.setGravity(16);
		nameLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741801));
		inputLayout.addView(nameLayout);
		RelativeLayout.LayoutParams nameTipParams = new RelativeLayout.LayoutParams(-2, -2);
		nameTipParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameTipView = new TextView(context);
		nameTipView.setId(ViewId.INPUT_NAME_TIP_ID.ordinal());
		nameTipView.setLayoutParams(nameTipParams);
		nameTipView.setPadding(UiUtils.dp(context, 4), 0, 0, 0);
		nameTipView.setGravity(16);
		nameTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		nameTipView.setTextColor(-16777216);
		nameTipView.setText(StringResources.getString(StringKey.pay_login_user_name_tip));
		nameLayout.addView(nameTipView);
		RelativeLayout.LayoutParams nameInputParams;
		nameInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameInputParams.addRule(RelativeLayout.RIGHT_OF, ViewId.INPUT_NAME_TIP_ID.ordinal());
		nameInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameInput = new CustEditText(context);
		nameInput.setId(ViewId.INPUT_NAME_TXT_ID.ordinal());
		nameInput.setLayoutParams(nameInputParams);
		nameInput.setBackgroundColor(0);
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(context, 33), 0);
		nameInput.setGravity(Gravity.CENTER_VERTICAL);
		nameInput.setSingleLine();
		nameInput.setHintTextColor(Color.LTGRAY);
		nameInput.setHint(StringResources.getString(StringKey.pay_login_user_name_hint_tip));
		nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		nameInput.init();
		nameInput.setup();
		// Any edit to the name drops the saved password, filters the drop-down by the new text
		// (null when empty) and toggles the clear button.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				String name = getUserName();
				if (TextUtils.isEmpty(name)) {
					filterUserList(null);
					clearNameButton.setVisibility(View.GONE);
				} else {
					filterUserList(name);
					clearNameButton.setVisibility(View.VISIBLE);
				}
				useStoredPwd = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		UiUtils.showKeyboard(context, nameInput);
		nameInput.setOnKeyListener(keyListener);
		nameLayout.addView(nameInput);
		RelativeLayout.LayoutParams arrowParams;
		arrowParams = new RelativeLayout.LayoutParams(UiUtils.dp(context, 38),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		arrowParams.addRule(RelativeLayout.ALIGN_RIGHT, ViewId.INPUT_NAME_TXT_ID.ordinal());
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (UiUtils.isLandscape(activity)) {
			arrowParams.rightMargin = UiUtils.dp(context, 2);
			arrowParams.bottomMargin = UiUtils.dp(context, 4);
		}
		dropDownArrow = new ImageView(context);
		dropDownArrow.setId(ViewId.DROP_DOWN_VIEW_ID.ordinal());
		dropDownArrow.setLayoutParams(arrowParams);
		dropDownArrow.setClickable(true);
		dropDownArrow.setOnClickListener(clickListener);
		nameLayout.addView(dropDownArrow);
		// On the first build userListAdapter is still null, so this returns at once; the real
		// update happens after the adapter is created further down.
		updateDropDown(false);
		int paddingLen = UiUtils.dp(activity, 8);

		int bWidth = UiUtils.dp(activity, 34);
		int bHeight = UiUtils.dp(activity, 34);
		clearButtonParams = new RelativeLayout.LayoutParams(bWidth, bHeight);
		// Aligned with the name input's right edge; initUserInput moves it 40dp left when saved
		// accounts exist, so it sits beside the arrow.
		clearButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, ViewId.INPUT_NAME_TXT_ID.ordinal());
		clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		clearButtonParams.rightMargin = UiUtils.dp(activity, 4);

		clearNameButton = new ImageView(activity);
		ThemeHelper.setIcon(clearNameButton, 1073741835);
		clearNameButton.setVisibility(GONE);
		clearNameButton.setLayoutParams(clearButtonParams);
		clearNameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clearUserName();
			}
		});
		clearNameButton.setPadding(paddingLen, paddingLen, paddingLen, paddingLen);
		nameLayout.addView(clearNameButton);
		RelativeLayout.LayoutParams pwdLayoutParams = new RelativeLayout.LayoutParams(-1, UiUtils.dp(context,
				44));
		pwdLayoutParams.leftMargin = margin2;
		pwdLayoutParams.rightMargin = margin2;
		pwdLayoutParams.topMargin = margin2;
		pwdLayoutParams.bottomMargin = margin2;
		pwdLayoutParams.addRule(RelativeLayout.BELOW, ViewId.INPUT_NAME_LAYOUT_ID.ordinal());
		RelativeLayout pwdLayout = new RelativeLayout(context);
		pwdLayout.setLayoutParams(pwdLayoutParams);
		pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741801));
		inputLayout.addView(pwdLayout);
		RelativeLayout.LayoutParams pwdTipParams = new RelativeLayout.LayoutParams(-2, -2);
		pwdTipParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pwdTipView = new TextView(context);
		pwdTipView.setId(ViewId.INPUT_PWS_LAYOUT_ID.ordinal());
		pwdTipView.setLayoutParams(pwdTipParams);
		pwdTipView.setPadding(UiUtils.dp(context, 4), 0, 0, 0);
		pwdTipView.setGravity(16);
		pwdTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		pwdTipView.setTextColor(-16777216);
		pwdTipView.setText(StringResources.getString(StringKey.pay_login_user_pwd_tip));
		pwdLayout.addView(pwdTipView);
		RelativeLayout.LayoutParams pwdInputParams;
		pwdInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pwdInputParams.addRule(RelativeLayout.RIGHT_OF, ViewId.INPUT_PWS_LAYOUT_ID.ordinal());
		pwdInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pwdInput = new CustEditText(context);
		pwdInput.setLayoutParams(pwdInputParams);
		pwdInput.setBackgroundColor(0);
		pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
		pwdInput.setGravity(Gravity.CENTER_VERTICAL);
		pwdInput.setSingleLine();
		pwdInput.setHintTextColor(Color.LTGRAY);
		pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdInput.setHint(StringResources.getString(StringKey.pay_login_user_pwd_hint_tip));
		pwdInput.setOnKeyListener(keyListener);
		pwdInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 33), 0);
		pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		pwdInput.prepareEditorAction();
		pwdInput.attachEditorAction();
		pwdInput.setOnEditorActionListener(editorActionListener);
		pwdInput.init();
		pwdInput.setup();
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable e) {
				String password = pwdInput.getText().toString();
				if (password.length() > 0) {
					clearPwdButton.setVisibility(View.VISIBLE);
				} else {
					clearPwdButton.setVisibility(View.GONE);
				}
				// Every edit marks the field as a typed password, including setText from code,
				// which is why the fill methods reset the flag afterwards.
				pwdIsRealPassword = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		pwdLayout.addView(pwdInput);
		RelativeLayout.LayoutParams pwdClearParams = new RelativeLayout.LayoutParams(UiUtils.dp(activity, 34),
				UiUtils.dp(activity, 34));
		pwdClearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pwdClearParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pwdClearParams.rightMargin = UiUtils.dp(activity, 4);
		clearPwdButton = new ImageView(context);
		clearPwdButton.setLayoutParams(pwdClearParams);
		clearPwdButton.setImageDrawable(ThemeHelper.getDrawable(1073741835));
		clearPwdButton.setOnClickListener(clickListener);
		clearPwdButton.setVisibility(View.GONE);
		clearPwdButton.setPadding(paddingLen, paddingLen, paddingLen, paddingLen);

		pwdLayout.addView(clearPwdButton);
		nameInput.prepareFocus();
		nameInput.attachFocus();
		nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onNameFocusChanged(hasFocus);
			}
		});
		pwdInput.prepareFocus();
		pwdInput.attachFocus();
		pwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				onPwdFocusChanged(hasFocus);
			}
		});
		int padding = UiUtils.dp(context, 8);
		RelativeLayout.LayoutParams securityCodeLayoutParams;
		securityCodeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The code row sits under the inputs; initUserInput hides it and errno 5010 shows it.
		securityCodeLayoutParams.addRule(RelativeLayout.BELOW, ViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
		securityCodeLayoutParams.leftMargin = padding * 2;
		securityCodeLayoutParams.rightMargin = padding * 2;
		securityCodeLayoutParams.bottomMargin = padding;
		securityCodeLayout = new RelativeLayout(context);
		securityCodeLayout.setId(ViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
		securityCodeLayout.setLayoutParams(securityCodeLayoutParams);
		contentRoot.addView(securityCodeLayout);
		RelativeLayout securityCodeInputLayout = new RelativeLayout(context);
		securityCodeInputLayout.setId(ViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
		securityCodeInputLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				UiUtils.dp(context, 149), UiUtils.dp(context, 44)));
		securityCodeInputLayout.setGravity(Gravity.CENTER_VERTICAL);
		securityCodeInputLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741801));
		securityCodeLayout.addView(securityCodeInputLayout);
		RelativeLayout.LayoutParams securityCodeTipParams = new RelativeLayout.LayoutParams(-2, -2);
		securityCodeTipParams.addRule(RelativeLayout.CENTER_VERTICAL);
		securityCodeTipView = new TextView(context);
		securityCodeTipView.setId(ViewId.SECURITY_CODE_TIP_ID.ordinal());
		securityCodeTipView.setLayoutParams(securityCodeTipParams);
		securityCodeTipView.setPadding(UiUtils.dp(context, 4), 0, 0, 0);
		securityCodeTipView.setGravity(16);
		securityCodeTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.medium);
		securityCodeTipView.setTextColor(-16777216);
		securityCodeTipView.setText(StringResources.getString(StringKey.pay_security_code_tip));
		securityCodeInputLayout.addView(securityCodeTipView);
		RelativeLayout.LayoutParams securityCodeEditTextParams;
		securityCodeEditTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		securityCodeEditTextParams.addRule(RelativeLayout.RIGHT_OF, ViewId.SECURITY_CODE_TIP_ID.ordinal());
		securityCodeEditTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		securityCodeInput = new CustEditText(context);
		securityCodeInput.setLayoutParams(securityCodeEditTextParams);
		securityCodeInput.setBackgroundColor(0);
		securityCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.medium);
		securityCodeInput.setPadding(UiUtils.dp(context, 10), 0, UiUtils.dp(context, 4), 0);
		securityCodeInput.setGravity(Gravity.CENTER_VERTICAL);
		securityCodeInput.setSingleLine();
		securityCodeInput.setHintTextColor(Color.LTGRAY);
		securityCodeInput.setHint(StringResources.getString(StringKey.pay_security_code_hint_tip));
		securityCodeInput.setOnKeyListener(keyListener);
		securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		securityCodeInput.prepareEditorAction();
		securityCodeInput.attachEditorAction();
		securityCodeInput.setOnEditorActionListener(editorActionListener);
		// Codes are limited to 4 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(4) };
		securityCodeInput.setFilters(filters);
		securityCodeInputLayout.addView(securityCodeInput);
		RelativeLayout.LayoutParams securityCodeHintLayoutParams;
		securityCodeHintLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		securityCodeHintLayoutParams.addRule(RelativeLayout.RIGHT_OF, ViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
		securityCodeHintLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		securityCodeClickLayout = new LinearLayout(context);
		securityCodeLayout.addView(securityCodeClickLayout);
		securityCodeClickLayout.setOrientation(LinearLayout.VERTICAL);
		securityCodeClickLayout.setGravity(Gravity.CENTER);
		securityCodeClickLayout.setLayoutParams(securityCodeHintLayoutParams);
		RelativeLayout.LayoutParams securityCodeImageParams;
		securityCodeImageParams = new RelativeLayout.LayoutParams(UiUtils.dp(context, 94),
				UiUtils.dp(context, 34));
		securityCodeImageParams.leftMargin = UiUtils.dp(context, 4);
		securityCodeImageParams.rightMargin = UiUtils.dp(context, 2);
		securityCodeImage = new ImageView(context);
		securityCodeImage.setId(ViewId.SECURITY_CODE_BITMAP_ID.ordinal());
		securityCodeImage.setLayoutParams(securityCodeImageParams);
		// clickListener has no branch for the code input row, so tapping it only closes the
		// drop-down.
		securityCodeInputLayout.setOnClickListener(clickListener);
		securityCodeClickLayout.addView(securityCodeImage);
		RelativeLayout.LayoutParams securityCodeHint;
		securityCodeHint = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		securityCodeHintView = new TextView(context);
		securityCodeHintView.setLayoutParams(securityCodeHint);
		securityCodeHintView.setPadding(UiUtils.dp(context, 4), 0, 0, 0);
		securityCodeHintView.setGravity(17);
		securityCodeHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.medium);
		securityCodeHintView.setTextColor(-3684155);
		securityCodeHintView.setText(StringResources.getString(StringKey.pay_click_security_code_tip));

		// Tapping the image or its hint requests a new image and code id.
		securityCodeClickLayout.setOnClickListener(clickListener);
		securityCodeClickLayout.addView(securityCodeHintView);
		securityCodeInput.prepareFocus();
		securityCodeInput.attachFocus();
		securityCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateDropDown(false);
			}
		});

		RelativeLayout.LayoutParams bottomParams;

		bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.BELOW, ViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
		bottomParams.bottomMargin = UiUtils.dp(context, 5);
		bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout licenseLayout = new LinearLayout(context);
		licenseLayout.setId(ViewId.USER_EXP_LICENSE_ID.ordinal());
		licenseLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams checkParms;

		checkParms = new LinearLayout.LayoutParams(UiUtils.dp(activity, 12), UiUtils.dp(activity, 12));

		// 勾选按钮
		LinearLayout checkLL = new LinearLayout(activity);
		checkLL.setOrientation(LinearLayout.HORIZONTAL);
		checkLL.setGravity(Gravity.CENTER_VERTICAL);

		agreeCheckBox = new ImageCheckBox(activity);
		// The box starts from the stored agreement flag, and each tap flips the stored flag;
		// refreshAgreement re-reads it into the box later.
		boolean agreed = AgreementStore.isAgreed(activity);
		agreeCheckBox.setChecked(agreed);
		agreeCheckBox.setLayoutParams(checkParms);
		agreeCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AgreementStore.isAgreed(activity)) {
					Logger.log("LoginModule.", "Main", "Agreement changed to agree.");
					AgreementStore.setAgreed(activity, true);
				} else {
					Logger.log("LoginModule.", "Main", "Agreement changed to disagree.");
					AgreementStore.setAgreed(activity, false);
				}
			}
		});
		checkLL.addView(agreeCheckBox);

		// 用户须知
		TextView userHint = new TextView(activity);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
		textParams.leftMargin = UiUtils.dp(activity, 4);
		userHint.setText(StringResources.getString(StringKey.reg_user_experience_join));
		userHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		userHint.setGravity(Gravity.CENTER_VERTICAL);
		userHint.setTextColor(Color.parseColor("#bababa"));
		userHint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the hint text acts as a tap on the checkbox.
				agreeCheckBox.performClick();
			}
		});
		checkLL.addView(userHint, textParams);
		LinearLayout.LayoutParams chekLLPrams = new LinearLayout.LayoutParams(-2,-2);
		chekLLPrams.gravity = Gravity.CENTER_VERTICAL;
		checkLL.setLayoutParams(chekLLPrams);
		licenseLayout.addView(checkLL);

		// 分割线
		ImageView spv = new ImageView(context);
		LinearLayout.LayoutParams svpParams = new LinearLayout.LayoutParams(UiUtils.dp(context, 1),
				UiUtils.dp(context, 12));
		svpParams.gravity = Gravity.CENTER_VERTICAL;
		svpParams.rightMargin = svpParams.leftMargin = UiUtils.dp(context, 5);
		spv.setLayoutParams(svpParams);
		spv.setScaleType(ImageView.ScaleType.FIT_XY);
		spv.setImageDrawable(new ColorDrawable(0xFFBABABA));
		licenseLayout.addView(spv);

		// 法律法规
		LinearLayout.LayoutParams licenseParams = new LinearLayout.LayoutParams(-2, -2);
		licenseParams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(context);
		tv.setText(StringResources.getString(StringKey.soft_license_tip));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		tv.setSingleLine(true);
		tv.setTextColor(Color.parseColor("#bababa"));
		tv.setLayoutParams(licenseParams);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A failure to start the license screen is only logged.
				try {
					Intent licenseIntent = new Intent(activity, LicenseActivity.class);
					activity.startActivity(licenseIntent);
				} catch (Exception e) {
					Logger.log("LoginModule.", "Main", "failed to start LicenseActivity");
				}
			}
		});
		licenseLayout.addView(tv);

		licenseLayout.setLayoutParams(bottomParams);

		contentRoot.addView(licenseLayout);

		int bottomMargin = UiUtils.dp(context, 8) * 2;
		RelativeLayout.LayoutParams buttonGroupParams;
		buttonGroupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonGroupParams.addRule(RelativeLayout.BELOW, ViewId.USER_EXP_LICENSE_ID.ordinal());
		buttonGroupParams.leftMargin = bottomMargin;
		buttonGroupParams.rightMargin = bottomMargin;
		buttonGroup = new RelativeLayout(context);
		buttonGroup.setId(ViewId.BUTTON_GROUP_ID.ordinal());
		buttonGroup.setLayoutParams(buttonGroupParams);
		buttonGroup.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.weight = 1;
		LinearLayout buttonNoBgtRow = new LinearLayout(activity);
		buttonNoBgtRow.setLayoutParams(buttonLayout);
		int buttonHeight = UiUtils.dp(activity, 47);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		buttonParams.weight = 1;
		buttonParams.rightMargin = UiUtils.dp(activity, 4);
		rapidRegisterButton = new CustButton(activity);
		rapidRegisterButton.setLayoutParams(buttonParams);
		rapidRegisterButton.setText(StringResources.getString(StringKey.pay_qr_register_txt));
		rapidRegisterButton.init();
		rapidRegisterButton.setup();
		rapidRegisterButton.setOnClickListener(clickListener);
		rapidRegisterButton.setTextColor(Color.WHITE);
		rapidRegisterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.large);
		setButtonBackgrounds(rapidRegisterButton, -1073741764, -1073741763);
		buttonNoBgtRow.addView(rapidRegisterButton);
		buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		buttonParams.weight = 1;
		buttonParams.leftMargin = UiUtils.dp(activity, 4);
		loginButton = new CustButton(activity);
		loginButton.setLayoutParams(buttonParams);
		loginButton.setText(StringResources.getString(StringKey.pay_login_txt));
		loginButton.init();
		loginButton.setup();
		loginButton.setOnClickListener(clickListener);
		loginButton.setTextColor(Color.WHITE);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.large);
		setButtonBackgrounds(loginButton, -1073741810, -1073741809);
		buttonNoBgtRow.addView(loginButton);
		buttonGroup.addView(buttonNoBgtRow);
		contentRoot.addView(buttonGroup);

		/**
		 * 底部注册相关提示
		 */

		RelativeLayout.LayoutParams phoneRegisterLayoutParams;

		int phoneMargin = UiUtils.dp(context, 8) * 2;

		phoneRegisterLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneRegisterLayoutParams.addRule(RelativeLayout.BELOW, ViewId.BUTTON_GROUP_ID.ordinal());
		phoneRegisterLayoutParams.topMargin = UiUtils.dp(context, 4);
		phoneRegisterLayoutParams.bottomMargin = phoneMargin;
		phoneRegisterLayoutParams.leftMargin = phoneMargin;
		phoneRegisterLayoutParams.rightMargin = phoneMargin;

		// This phone-register row and forgetLayout below occupy the same place under the buttons;
		// showRapidRegister hides this one and shows the other.
		LinearLayout registerLayout = new LinearLayout(context);
		phoneRegisterLayout = registerLayout;
		registerLayout.setPadding(0, 0, 0, UiUtils.dp(context, 10));
		registerLayout.setLayoutParams(phoneRegisterLayoutParams);
		registerLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 电话icon图标
		phoneIcon = new ImageView(context);

		int sPotLen = UiUtils.dp(context, 15);

		LinearLayout.LayoutParams sPotParams = new LinearLayout.LayoutParams(sPotLen, sPotLen);
		sPotParams.weight = (float) 0;
		sPotParams.leftMargin = UiUtils.dp(context, 16);
		sPotParams.rightMargin = UiUtils.dp(context, 3);
		sPotParams.topMargin = UiUtils.dp(context, 3);
		phoneIcon.setLayoutParams(sPotParams);
		phoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		phoneIcon.setImageDrawable(ThemeHelper.getDrawable(1073741875));

		phoneTipView = new TextView(context);
		LinearLayout.LayoutParams phoneTipParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneTipParams.weight = (float) 1;
		phoneTipView.setLayoutParams(phoneTipParams);
		phoneTipView.setPadding(0, UiUtils.dp(context, 5), 0, UiUtils.dp(context, 5));
		// 取消单行模式并设置行间距
		phoneTipView.setSingleLine(false);
		phoneTipView.setText(StringResources.getString(StringKey.reg_phone_tips2));
		phoneTipView.setLineSpacing(UiUtils.dp(activity, 3), 1.0f);
		phoneTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
		int transColor = Color.parseColor("#999999");
		phoneTipView.setTextColor(transColor);

		int scPadding = UiUtils.dp(activity, 4);

		forgetPwdView = new TextView(context);
		LinearLayout.LayoutParams forgetPwdParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdView.setLayoutParams(forgetPwdParams);
		forgetPwdView.setOnClickListener(clickListener);
		forgetPwdView.setText(StringResources.getString(StringKey.pay_login_forget_pwd));
		forgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.medium);
		forgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tiny);
		forgetPwdView.setTextColor(Color.parseColor("#999999"));
		forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdView.getPaint().setAntiAlias(true);
		forgetPwdView.setPadding(scPadding, scPadding, scPadding, scPadding);
		forgetPwdView.setOnClickListener(clickListener);
		
		registerLayout.addView(phoneIcon);
		registerLayout.addView(phoneTipView);
		registerLayout.addView(forgetPwdView);

		contentRoot.addView(registerLayout);

		/**
		 * 底部忘记密码提示
		 */
		RelativeLayout.LayoutParams forgetPwdLayoutParams;

		int forgetMargin = UiUtils.dp(context, 8) * 2;

		forgetPwdLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdLayoutParams.addRule(RelativeLayout.BELOW, ViewId.BUTTON_GROUP_ID.ordinal());
		forgetPwdLayoutParams.topMargin = UiUtils.dp(context, 4);
		forgetPwdLayoutParams.bottomMargin = forgetMargin;
		forgetPwdLayoutParams.leftMargin = forgetMargin;
		forgetPwdLayoutParams.rightMargin = forgetMargin;
		RelativeLayout forgetLayout = new RelativeLayout(context);
		forgetPwdLayout = forgetLayout;
		forgetLayout.setPadding(0, 0, 0, UiUtils.dp(context, 10));
		forgetLayout.setLayoutParams(forgetPwdLayoutParams);

		int scPadding1 = UiUtils.dp(activity, 4);

		forgetPwdBottomView = new TextView(context);
		RelativeLayout.LayoutParams forgetPwdBottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdBottomView.setLayoutParams(forgetPwdBottomParams);
		forgetPwdBottomView.setOnClickListener(clickListener);
		forgetPwdBottomView.setText(StringResources.getString(StringKey.pay_login_forget_pwd));
		forgetPwdBottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tiny);
		forgetPwdBottomView.setTextColor(Color.parseColor("#999999"));
		forgetPwdBottomView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdBottomView.getPaint().setAntiAlias(true);
		forgetPwdBottomView.setPadding(scPadding1, scPadding1, scPadding1, scPadding1);
		forgetPwdBottomView.setOnClickListener(clickListener);
		forgetLayout.addView(forgetPwdBottomView);
		// Hidden until showRapidRegister swaps it in.
		forgetPwdLayout.setVisibility(View.GONE);
		
		contentRoot.addView(forgetLayout);
	
		RelativeLayout.LayoutParams dropDownListLayoutParams;
		dropDownListLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		dropDownListLayoutParams.leftMargin = UiUtils.dp(activity, 8) * 2;
		dropDownListLayoutParams.rightMargin = UiUtils.dp(activity, 8) * 2;
		dropDownListLayout = new LinearLayout(activity);
		dropDownListLayout.setLayoutParams(dropDownListLayoutParams);
		dropDownListLayout.setOrientation(LinearLayout.VERTICAL);
		dropDownListLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741808));
		LinearLayout.LayoutParams userListViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		userListView = new ListView(activity);
		userListView.setLayoutParams(userListViewLayout);
		userListView.setScrollingCacheEnabled(true);
		userListView.setFadingEdgeLength(0);
		userListView.setCacheColorHint(Color.TRANSPARENT);
		userListView.setDivider(ThemeHelper.getDrawable(-1073741798));
		userListView.setFooterDividersEnabled(false);
		// Picking a saved name closes the list and fills it; an account saved with "none" moves
		// focus and keyboard to the password, while the others hide the keyboard because the
		// stored password will be used.
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateDropDown(false);
				String selectedName = (String) userListAdapter.getItem(position);
				String password = loginManager.getHistory().getPassword(selectedName);
				fillUserAndPwd(selectedName, password);
				if ("none".equals(password)) {
					pwdInput.requestFocus();
					UiUtils.showKeyboard(activity, pwdInput);
				} else {
					UiUtils.hideKeyboard(activity);
				}
			}
		});
		dropDownListLayout.addView(userListView);
		// Added to mainLayoutParent rather than to this panel, so the list can float over other
		// content; setMainLayoutParent must come first, or this throws NullPointerException.
		mainLayoutParent.addView(dropDownListLayout);
		userListAdapter = new UserListAdapter(context, loginTag, dropDownListener);
		userListView.setAdapter(userListAdapter);
		// Fills the adapter and updates the arrow now that both exist; the password then gets the
		// Done action.
		updateUserList();
		updateDropDown(false);
		setImeOptions(false);
		// A 10dp transparent square at the top-left of the content that opens the error-report
		// dialog.
		touchArea = new RelativeLayout(context);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(UiUtils.dp(context, 10),
				UiUtils.dp(context, 10));
		cParams.leftMargin = 0;
		cParams.topMargin = 0;
		touchArea.setBackgroundColor(Color.TRANSPARENT);
		touchArea.setLayoutParams(cParams);
		contentRoot.addView(touchArea);
		touchArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showErrorReport(activity);
			}
		});
		// Optional close icon from the login_show_close_icon extra, anchored top-right; its clicks
		// go to clickListener, which reports CANCEL.
		if (showCloseIcon) {
			final int iW = UiUtils.dp(activity, 42);
			int iH = UiUtils.dp(activity, 37);
			final int topMargin = 0;
			final int rightMargin = 0;
			final int pLeft = UiUtils.dp(context, 16);
			final int pRight = UiUtils.dp(context, 16);
			final int pTop = UiUtils.dp(context, 13);
			final int pBottom = UiUtils.dp(context, 12);
			RelativeLayout.LayoutParams cancelParam = new RelativeLayout.LayoutParams(iW,iH);
			cancelParam.topMargin = topMargin;
			cancelParam.rightMargin = rightMargin;
			closeButton = new ImageView(context);
			cancelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cancelParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButton.setLayoutParams(cancelParam);
			closeButton.setPadding(pLeft,pTop,pRight,pBottom);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			ThemeHelper.setIconStates(closeButton, 1073741833, 1073741834, 1073741834);
			contentRoot.addView(closeButton);
			closeButton.setOnClickListener(clickListener);
		}
		// Built now so ipAddressView exists before showErrorReport writes to it.
		getErrorReportLayout();
	}

	/**
	 * Prepares the fields for the first display: hides the code row, makes room beside the arrow
	 * when history exists, and fills the newest shown account; with none, focus and keyboard go to
	 * the name field.
	 */
	private void initUserInput() {
		securityCodeLayout.setVisibility(View.GONE);
		if (loginManager.getHistory().hasEntries()) {
			clearButtonParams.rightMargin = UiUtils.dp(activity, 40);
			clearNameButton.setLayoutParams(clearButtonParams);
			clearNameButton.setVisibility(View.VISIBLE);
			nameInput.setPadding(UiUtils.dp(activity, 10), 0, UiUtils.dp(activity, 68), 0);
		}
		updateDropDown(false);
		useStoredPwd = true;
		AccountHistory history = loginManager.getHistory();
		AccountHistory.AccountEntry lastEntry = null;
		// Walks from newest to oldest and takes the first entry with a visible, non-empty name.
		for (int i = history.mergedEntries.size() - 1; i >= 0; i--) {
			AccountHistory.AccountEntry entry = (AccountHistory.AccountEntry) history.mergedEntries.get(i);
			// 跳过名称为空或不应显示的记录
			if (entry != null && !TextUtils.isEmpty(entry.userName)
					&& !AccountNameChecker.isHidden(entry.userName)) {
				lastEntry = entry;
				break;
			}
		}
		if (lastEntry != null) {
			String last = lastEntry.userName;
			String lastPwd = lastEntry.password;
			fillUserAndPwd(last, lastPwd);
			if ("none".equals(lastPwd)) {
				pwdInput.requestFocus();
				UiUtils.showKeyboard(activity, pwdInput);
			}
		} else {
			nameInput.requestFocus();
			UiUtils.showKeyboard(activity, nameInput);
			LoginReporter.report("2");
		}
	}

	/**
	 * Auto-login is tried only for non-258 launches whose try_auto_login extra is absent or true,
	 * with network available and hasAutoLogin false. prepareAutoLogin chooses the login type; a
	 * non-zero type returns true so setUserList sends the login, and when canAutoLogin holds the
	 * fields are filled with the "auto" marker so the stored password is used.
	 */
	private boolean checkAutoLogin() {
		boolean skipToMQGAME = isTargetFunction();
		boolean tryAutoLogin = intent.getBooleanExtra("try_auto_login", true);

		if (!skipToMQGAME && tryAutoLogin) {
			if (!UiUtils.isNetworkAvailable(activity)) {
				Logger.log("LoginModule.", "LoginInputDialog", "net work inavailable return");
			} else if (!loginManager.hasAutoLogin()) {
				loginManager.prepareAutoLogin();
				if (loginManager.canAutoLogin()) {
					fillUserAndPwd(loginManager.getCurrentName(), "auto");
				}
				if (loginManager.getLoginType() != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing before initViews creates the checkbox.
	 */
	public final void refreshAgreement() {
		if (agreeCheckBox != null) {
			agreeCheckBox.setChecked(AgreementStore.isAgreed(activity));
		}
	}

	/**
	 * Created once and cached; later calls return the same layout.
	 */
	private View getErrorReportLayout(){
		if(errorReportLayout == null){
			Activity context = activity;
			errorReportLayout = new LinearLayout(context);
			errorReportLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			errorReportLayout.setOrientation(LinearLayout.VERTICAL);
			errorReportLayout.setBackgroundColor(0x00FFFFFF);
			errorReportLayout.setGravity(17);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dp(context, 300),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundDrawable(ThemeHelper.getDrawable(-1073741797));
			linearLayout.setGravity(Gravity.CENTER);
			int padding = UiUtils.dp(context, 10);
			linearLayout.setPadding(0, padding, 0, padding);
			TextView textView = new TextView(context);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setText(ERROR_REPORT_TITLE);
			textView.setTextColor(ERROR_REPORT_TITLE_COLOR);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
			linearLayout.addView(textView);
			LinearLayout ll = new LinearLayout(context);
			ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			ll.setPadding(0, UiUtils.dp(context, 20), 0, UiUtils.dp(context, 20));
			ipAddressView = new TextView(context);
			ipAddressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ipAddressView.setText(ERROR_REPORT_IP_ADDRESS);
			ipAddressView.setTextColor(ERROR_REPORT_IP_ADDRESS_COLOR);
			ipAddressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tiny);
			ll.addView(ipAddressView);
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setPadding(0, UiUtils.dp(context, 10), 0, 0);
			tv.setGravity(Gravity.CENTER);
			tv.setText(Html.fromHtml(ERROR_REPORT_POSITIVE_TIP));
			tv.setTextColor(ERROR_REPORT_IP_ADDRESS_COLOR);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tiny);
			ll.addView(tv);
			linearLayout.addView(ll);
			CustButton button = new CustButton(context);
			button.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dp(context, 70), UiUtils.dp(context, 40)));
			button.setText(ERROR_REPORT_BUTTON_TEXT);
			button.setTextColor(ERROR_REPORT_BUTTON_TEXT_COLOR);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.large);
			setButtonBackgrounds((View) button, -1073741764, -1073741763);
			button.init();
			button.setup();
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (errorReportDialog != null) {
						errorReportDialog.dismiss();
					}
				}
			});
			linearLayout.addView(button);
			errorReportLayout.addView(linearLayout);
		}
		return errorReportLayout;
	}

	private static final String ERROR_REPORT_TITLE = "登录异常报告";
	private static final int ERROR_REPORT_TITLE_COLOR = 0xFFFF7F16;
	/**
	 * Initial text, replaced by showErrorReport with the looked-up address.
	 */
	private static final String ERROR_REPORT_IP_ADDRESS = "ip地址：127.0.0.1";
	private static final int ERROR_REPORT_IP_ADDRESS_COLOR = Color.BLACK;
	private static final String ERROR_REPORT_POSITIVE_TIP = "<html>请将以上IP地址反馈给Example客服：<br>service@mail.example</html>";
	private static final String ERROR_REPORT_BUTTON_TEXT = "确定";
	private static final int ERROR_REPORT_BUTTON_TEXT_COLOR = Color.WHITE;

	/**
	 * Every layout pass closes the drop-down, since its position was computed from the arrow's
	 * earlier window coordinates.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Logger.log("LoginModule.", "LoginInputDialog", "onLayout");
		updateDropDown(false);
	}

	public void setMainLayoutParent(RelativeLayout mainLayoutParent) {
		this.mainLayoutParent = mainLayoutParent;
	}

	public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		this.manualLoginProgress = manualLoginProgress;
	}

	/**
	 * False when no progress overlay has been supplied.
	 */
	public final boolean isLoading() {
		return manualLoginProgress != null ? manualLoginProgress.isShowing() : false;
	}

	/**
	 * Fills both fields and marks the password as typed, so it is hashed on submit; does nothing
	 * before initViews has created the fields.
	 */
	public void setUserNameTextAndRealPwdText(String userName, String password) {
		if (nameInput == null || pwdInput == null) {
			return;
		}
		nameInput.setText(userName);
		pwdInput.setText(password);
		pwdIsRealPassword = true;
	}

	/**
	 * Re-shows the panel for a new attempt: the pending callback is flagged cancelled and state
	 * reset, the mode's field focused, a show_error_msg tip shown with show_error_code as its
	 * suffix, the quick-register layout used when show_one_key_reg is "false" or one-key login is
	 * unavailable, and any login requested in the extras started. It needs initViews to have run,
	 * since it touches the fields directly.
	 */
	public final void show(Map extra) {
		Logger.log("LoginModule.", "LoginInputDialog", "show Entry!");
		if (loginCallback != null) {
			loginCallback.cancelled = true;
		}
		loginManager.reset();
		resetLoginState();
		if (loginMode == QIHOO_USER_NORMAL_LOGIN_MODE) {
			nameInput.requestFocus();
		} else if (loginMode == QIHOO_USER_NAME_LOGIN_MODE) {
			pwdInput.requestFocus();
		} else if (loginMode == QIHOO_USER_SECURITY_LOGIN_MODE) {
			securityCodeInput.requestFocus();
		}
		setVisibility(View.VISIBLE);
		if (extra != null) {
			if (extra.containsKey("show_error_msg")) {
				String tip = (String) extra.get("show_error_msg");
				if (!TextUtils.isEmpty(tip)) {
					// Cleared first so an older code is not appended to a tip given without one.
					errorCode = "";
					if (extra.containsKey("show_error_code")) {
						String errCode = (String) extra.get("show_error_code");
						errorCode = errCode;
					}
					showErrorMessage(tip);
				}
			}
			if (extra.containsKey("show_one_key_reg")) {
				String oneKeyReg = (String) extra.get("show_one_key_reg");
				if (oneKeyReg.equals("false")) {
					showRapidRegister();
				}
			}
		}
		boolean handled = handleExternalArgs(extra);

		boolean oneKeyAvailable = UiUtils.isOneKeyAvailable(activity);
		if (!oneKeyAvailable) {
			showRapidRegister();
		}
		if (!handled) {
			QHStatDo.event("360sdk_login_manual_login_ui_show", null);
		}
	}

	final void resetLoginState() {
		Logger.log("LoginModule.", "LoginInputDialog", "resetLoginParams Entry!");
		showAutoLoginProgress = false;
		suppressErrorTip = false;
		loginManager.reset();
	}

	@Override
	public final void showView() {
		setVisibility(View.VISIBLE);
	}

	public final String getUserName() {
		return nameInput.getText().toString();
	}

	private String getSecurityCode() {
		return securityCodeInput.getText().toString();
	}

	private boolean suppressErrorTip = false;
	/**
	 * Set while a one-key registration request is pending; a second tap then only shows the
	 * progress text again.
	 */
	boolean registering = false;

	/**
	 * Starts one-key registration: it needs network and a ready SIM, otherwise the no-SIM dialog
	 * opens through action 7. The reply goes to onResult, which may start a token login.
	 */
	public final void onRegister() {
		if (UiUtils.checkNetwork(activity, StringResources.getString(StringKey.network_not_connected))) {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simSate = telephonyManager.getSimState();
			if (simSate != TelephonyManager.SIM_STATE_READY) {
				Map extra = new HashMap();
				extra.put("dlgtype", "nosim");
				loginListener.onAction(7, extra);
				return;
			}
			UiUtils.hideKeyboard(activity);
			manualLoginProgress.showWithTips(StringResources.getString(StringKey.reg_account_process));
			if (registering) {
				Logger.log("LoginModule.", "LoginInputDialog", "registerBySms already clicked once!");
			} else {
				registering = true;
				System.currentTimeMillis();
				ResponseCallback resCallback = new ResponseCallback() {
					@Override
					public void onResponse(String response, Context context) {
						super.onResponse(response, context);
						// Reset before parsing, so an empty reply still allows another attempt; an
						// empty reply only hides the progress.
						registering = false;
						manualLoginProgress.hide();
						String json = getResponse();
						if (!TextUtils.isEmpty(json)) {
							Map result = new HashMap();
							result.put("result", json);
							LoginInputDialog.this.onResult(result);
						}
					}
				};
				new OneKeyLoginRequest().request(activity, intent, resCallback);
			}

		}
	}

}
