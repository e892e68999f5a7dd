/*
 * Drives the login screens through the extension's FRE functions, as the game would. call runs a
 * function and drains the main looper, and open builds the ContainerActivity that the call
 * started. type, click and shows find views by their shown text or hint. The extension's host
 * events are recorded as code:level strings, which awaitEvent scans for results such as
 * mLoginCallback. setUp resets static login state and initializes the SDK before each test, and
 * helper accounts are registered straight through HttpAgent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.lannedor.ane.qihoo.social.QihooSocialExtension;
import com.lannedor.ane.qihoo.social.fun.SocialSDK;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.AccountHistory;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.LoginServer;
import standin.SdkServer;

/** Each job of the login module from the game's Login call, through the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
	/**
	 * Host events as code:level, oldest first. Tests clear it to check that nothing new arrives.
	 */
	private final List<String> events = new ArrayList<String>();
	private Application app;
	private Activity air;
	private FREContext context;
	private ContainerActivity screen;
	/**
	 * Kept so a test can hold its lock, which delays the server's replies.
	 */
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		SocialSDK.instance = null;
		DispatcherPay.clearActivityRef();
		UserInfo.clear();
		// The static attempt flag is reset so that this test's Login call tries the automatic
		// login again.
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		app = RuntimeEnvironment.getApplication();
		air = Robolectric.buildActivity(Activity.class).setup().get();
		context = new QihooSocialExtension().createContext("");
		context.setHost(air, (code, level) -> events.add(code + ":" + level));
		init(true);
	}

	private void init(boolean dialogOnFailedAutoLogin) {
		// dialogOnFailedAutoLogin is the sixth argument, and the other flags are the same for
		// every test.
		call("InitSDK", b(true), b(false), b(true), b(false), b(false), b(dialogOnFailedAutoLogin), FREObject.newObject(""));
		// Services started during init are drained, so a later getNextStartedService sees only
		// services started afterwards.
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	private static FREObject b(boolean value) {
		return FREObject.newObject(value);
	}

	private void call(String name, FREObject... args) {
		context.getFunctions().get(name).call(context, args);
		// Idling after each call runs what the function posted to the main thread before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game calls fn; the activity it asks for opens. */
	private void open(String fn) {
		call(fn, b(false));
		// Robolectric records the started intent without launching it, so the activity is built
		// from it here.
		Intent intent = shadowOf(app).getNextStartedActivity();
		screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	/** Runs the main looper a task at a time until cond holds; server replies come from other threads. */
	private void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs one queued main-thread task per round and sleeps 10 ms only when none is due.
			// The test fails after 20 s.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private View find(View view, String text) {
		// Searches depth-first in child order, and a null hint never matches.
		if (view instanceof TextView && view.isShown()) {
			CharSequence hint = ((TextView) view).getHint();
			if (text.equals(((TextView) view).getText().toString()) || (hint != null && text.equals(hint.toString()))) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View find(String text) {
		return find(screen.getWindow().getDecorView(), text);
	}

	private void shows(String text) {
		await(() -> find(text) != null);
	}

	private void type(String hint, String text) {
		shows(hint);
		((EditText) find(hint)).setText(text);
	}

	private void click(String text) {
		shows(text);
		View view = find(text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private String awaitEvent(String code) {
		// Returns the first event with that code; the text after the colon is its payload.
		await(() -> events.stream().anyMatch(e -> e.startsWith(code + ":")));
		return events.stream().filter(e -> e.startsWith(code + ":")).findFirst().get();
	}

	private void sim(String number) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// A null number means no SIM at all, and any other value a ready SIM with that number.
		shadowOf(telephony).setSimState(number == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setLine1Number(number);
	}

	private static String newPhone() {
		// "137" plus a value from 10000000 to 99999998, as in 13710000000.
		return "137" + (10000000 + new Random().nextInt(89999999));
	}

	/** A phone account registered through the server's SMS registration. */
	private String newAccount(String password) {
		String phone = newPhone();
		// Registers without the UI: one request sends an SMS code, and a second registers with the
		// password's MD5 and the code the server last issued.
		HttpAgent.request(app, HttpAgent.buildUrl(app, "CommonAccount.sendSmsCode", "phone", phone, "type", "reg"));
		HttpAgent.request(app, HttpAgent.buildUrl(app, "CommonAccount.regByMobile", "phone", phone,
				"password", Md5Util.md5(password), "smscode", LoginServer.lastCode()));
		return phone;
	}

	private String loginAs(String name, String password) {
		open("Login");
		click("使用其他帐号登录");
		type("帐号/手机号/邮箱", name);
		type("请输入密码", password);
		click("登录");
		String event = awaitEvent("mLoginCallback");
		// Events are cleared after the sign-in, so later checks see only what happens next.
		events.clear();
		return event;
	}

	@Test
	public void manualLoginGivesTheGameTheServersUserAndAWrongPasswordItsTip() {
		open("Login");
		click("使用其他帐号登录");
		type("帐号/手机号/邮箱", "gamer");
		type("请输入密码", "nope1234");
		click("登录");
		// A wrong password shows the server's error with code 5009 on the dialog, and the screen
		// stays open for the retry.
		shows("帐号或密码错误(错误码:5009)");
		type("请输入密码", "pass1234");
		click("登录");
		String result = awaitEvent("mLoginCallback");
		// The game receives the server's JSON, with an access token starting with at and the user
		// gamer, id 100000.
		assertTrue(result, result.contains("\"access_token\":\"at") && result.contains("\"user_me\":{\"id\":\"100000\",\"name\":\"gamer\""));
		assertEquals("gamer", UserInfo.getUserName());
		assertTrue(screen.isFinishing());
		// A successful login starts the local service, and init's drain leaves it as the next
		// recorded service.
		assertEquals("com.qihoo.gamecenter.sdk.suspend.local.QLocalService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theDialogChecksItsFieldsAndAsksForTheCaptchaTheServerWants() {
		sim(null);
		String phone = newAccount("pass5678");
		open("Login");
		// An empty form and then a name containing < each show their own message, and no login
		// happens.
		click("登录");
		shows("帐号或密码不能为空");
		type("帐号/手机号/邮箱", "a<b");
		type("请输入密码", "x");
		click("登录");
		shows("帐号不能包含特殊字符");
		type("帐号/手机号/邮箱", phone);
		// Three wrong passwords in a row make the server ask for a captcha, error 5010. Each round
		// waits for the in-progress text to disappear.
		for (int i = 0; i < 3; i++) {
			type("请输入密码", "bad12345");
			click("登录");
			await(() -> find("正在登录...") == null);
		}
		shows("请输入验证码(错误码:5010)");
		shows("看不清？换一张");
		// The captcha image is the first child of the row that holds the refresh link.
		ImageView captcha = (ImageView) ((ViewGroup) find("看不清？换一张").getParent()).getChildAt(0);
		await(() -> captcha.getDrawable() != null);
		Object shown = captcha.getDrawable();
		type("请输入验证码", "0000");
		click("登录");
		shows("验证码错误(错误码:5011)");
		// A wrong captcha, error 5011, makes the dialog load a new image, so the drawable object
		// must change.
		await(() -> captcha.getDrawable() != shown);
		type("请输入验证码", LoginServer.lastCode());
		type("请输入密码", "pass5678");
		click("登录");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
	}

	@Test
	public void autoLoginUsesTheStoredTokenUntilLogout() {
		loginAs("gamer", "pass1234");
		// With the flag reset, a second Login signs in with the stored token and shows no dialog.
		// After Logout, the same steps show the dialog and send no event.
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		open("Login");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"gamer\""));
		call("Logout");
		awaitEvent("doLogout");
		events.clear();
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		open("Login");
		shows("使用其他帐号登录");
		assertTrue(events.toString(), events.isEmpty());
	}

	@Test
	public void theSwitchButtonOfTheAutoLoginShowsTheDialog() {
		loginAs("gamer", "pass1234");
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		// Held, the server answers nothing until the automatic login's screen is up.
		synchronized (server) {
			open("Login");
		}
		// Switching away from the automatic login opens the dialog, and no login event may reach
		// the game even after the looper drains.
		click("切换帐号");
		shows("帐号登录");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.toString(), events.isEmpty());
	}

	@Test
	public void aFailedAutoLoginReturnsToTheGameWhenItShowsNoDialog() throws Exception {
		// Initialized again so that a failed automatic login shows no dialog.
		init(false);
		String phone = newPhone();
		sim(phone);
		open("Login");
		click("本机号码一键登录");
		awaitEvent("mLoginCallback");
		// The account signs in on another device: the token kept here is no longer taken.
		String reply = HttpAgent.request(app, HttpAgent.buildUrl(app, "CommonAccount.oneKeyLogin", "mobile", phone));
		HttpAgent.request(app, HttpAgent.buildUrl(app, "CommonAccount.login", "account", phone,
				"tmptoken", new JSONObject(reply).getString("tmptoken")));
		events.clear();
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		open("Login");
		// The game gets a cancel with errno -1, the screen closes, and the stored token is
		// dropped.
		assertEquals("isCancelLogin:{\"errno\":-1,\"errmsg\":\"cancel\"}", awaitEvent("isCancelLogin"));
		assertTrue(screen.isFinishing());
		assertNull(AccountStore.getAutoLoginToken(app));
	}

	@Test
	public void switchAccountShowsTheDialogWithTheHistoryAndItsDelete() {
		loginAs("gamer", "pass1234");
		open("LoginSwitch");
		shows("帐号登录");
		// The dialog is three parents above its title view.
		LoginInputDialog dialog = (LoginInputDialog) find("帐号登录").getParent().getParent().getParent();
		assertEquals("gamer", dialog.getUserName());
		assertTrue(events.isEmpty());
		// The history row is built straight from the adapter, and its delete view, whose id is the
		// ordinal of LayoutId.DEL_VIEW_ID, is clicked.
		DropDownItemView row = (DropDownItemView) dialog.userListAdapter.getView(0, null, null);
		row.findViewById(LayoutId.DEL_VIEW_ID.ordinal()).performClick();
		await(() -> dialog.getUserName().isEmpty());
		assertEquals(0, dialog.userListAdapter.getCount());
		// Deleting clears the stored user list, the auto-login name and the server's account list
		// for this device key.
		assertEquals("", AccountStore.readUsers(app));
		assertNull(AccountStore.getAutoLoginName(app));
		assertTrue(HttpAgent.request(app, HttpAgent.buildUrl(app, "CommonAccount.getDeviceAccounts", "device",
				AccountStore.getDeviceKey(app))).contains("\"names\":[]"));
		type("帐号/手机号/邮箱", "gamer");
		type("请输入密码", "pass1234");
		click("登录");
		// A sign-in from the switch dialog reports through mAccountSwitchCallback, not
		// mLoginCallback.
		awaitEvent("mAccountSwitchCallback");
	}

	@Test
	public void theNewestAccountIsKeptWhenItsStoredPasswordIsEmpty() {
		// Users and passwords are stored as |-separated lists in the same order, so here newbie's
		// stored password is the empty last field.
		AccountStore.writeUsers(app, "gamer|newbie");
		AccountStore.writePasswords(app, Md5Util.md5("pass1234") + "|");
		assertEquals("newbie", new AccountHistory(app, null).getLastEntry().userName);
	}

	@Test
	public void aNameWithABarKeepsEachAccountWithItsPassword() {
		AccountHistory history = new AccountHistory(app, null);
		// A | inside a name must not split it. Reloading checks that each password still pairs
		// with its own name.
		history.saveUser("a|b", Md5Util.md5("pass1"));
		history.saveUser("gamer", Md5Util.md5("pass1234"));
		AccountHistory reloaded = new AccountHistory(app, null);
		assertEquals(Md5Util.md5("pass1"), reloaded.getPassword("a|b"));
		assertEquals(Md5Util.md5("pass1234"), reloaded.getPassword("gamer"));
	}

	@Test
	public void closeIsACancel() {
		open("Login");
		click("使用其他帐号登录");
		// closeButton is a private field of the dialog three parents above its title, read by
		// reflection.
		shows("帐号登录");
		((View) ReflectionHelpers.getField(find("帐号登录").getParent().getParent().getParent(), "closeButton")).performClick();
		assertEquals("isCancelLogin:{\"errno\":-1,\"errmsg\":\"cancel\"}", awaitEvent("isCancelLogin"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void oneKeyLoginSignsInTheDevicesNumber() {
		String phone = newPhone();
		sim(phone);
		open("Login");
		click("本机号码一键登录");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
		assertEquals(phone, UserInfo.getPhoneNumber());
	}

	@Test
	public void oneKeyRegistrationPromptsWithoutANumberOrASim() {
		open("Login");
		click("使用其他帐号登录");
		click("手机注册");
		// The alert is shown after the click, so the test waits for it. Before sim is called the
		// device has no number; after sim(null) it has no SIM, which gives a different message.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("未能取得本机号码，请用手机号注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		sim(null);
		click("手机注册");
		assertEquals("未检测到SIM卡，无法用本机号码注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void registrationBySmsCodeThenANewPassword() {
		sim(null);
		String phone = newPhone();
		open("Login");
		click("快速注册");
		type("请输入手机号", phone);
		click("获取验证码");
		// The code 000000 is refused first. The issued code then leads to the password step, which
		// shows the phone.
		type("短信验证码", "000000");
		click("注册");
		shows("短信验证码错误");
		type("短信验证码", LoginServer.lastCode());
		click("注册");
		shows("手机帐号：" + phone);
		// 123456 must be refused before fresh123 is accepted and the login result arrives.
		type("6-20位字符", "123456");
		click("设置并进入游戏");
		shows("密码过于简单");
		type("6-20位字符", "fresh123");
		click("设置并进入游戏");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
	}

	@Test
	public void registeringAPhoneThatHasAnAccountSignsItIn() {
		sim(null);
		String phone = newAccount("pass5678");
		open("Login");
		click("快速注册");
		// The SIM is set only after registration is open, and to a phone that already has an
		// account, so one-key registration signs that account in.
		sim(phone);
		click("本机号码一键注册");
		shows("手机帐号：" + phone);
		click("进入游戏");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
	}

	@Test
	public void findPasswordWithATypedCodeAndItsOtherWays() {
		String phone = newAccount("pass5678");
		open("Login");
		click("使用其他帐号登录");
		click("忘记密码");
		// The link lies inside the text as a ClickableSpan, so it is clicked by calling onClick on
		// the first span. The next click dismisses what it showed.
		TextView other = (TextView) find("手机号收不到短信「其他方式」找回");
		((Spanned) other.getText()).getSpans(0, other.length(), ClickableSpan.class)[0].onClick(other);
		click("我知道了");
		click("忘记密码");
		type("帐号或手机号", phone);
		click("下一步");
		type("短信验证码", "000000");
		type("6-20位新密码", "renew789");
		click("确认并登录");
		shows("短信验证码错误");
		type("短信验证码", LoginServer.lastCode());
		click("确认并登录");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
	}

	@Test
	public void findPasswordOnTheAccountsOwnPhoneShowsTheCode() {
		String phone = newAccount("pass5678");
		sim(phone);
		open("Login");
		click("使用其他帐号登录");
		click("忘记密码");
		type("帐号或手机号", phone);
		click("下一步");
		// On the account's own phone, the screen shows the received code itself, so the test types
		// only the new password.
		shows("已收到验证码：");
		shows(LoginServer.lastCode());
		type("6-20位新密码", "renew789");
		click("确认并登录");
		assertTrue(awaitEvent("mLoginCallback").contains("\"name\":\"" + phone + "\""));
	}

	@Test
	public void anUnknownAccountOffersRegistrationOnItsOwnScreen() {
		open("Login");
		click("使用其他帐号登录");
		click("忘记密码");
		type("帐号或手机号", "newbie_1");
		click("下一步");
		shows("该帐号不存在，可以用它「立即注册」");
		// The register offer is the first ClickableSpan. It starts function code 259, which is
		// built here because Robolectric only records the intent.
		TextView offer = (TextView) find("该帐号不存在，可以用它「立即注册」");
		((Spanned) offer.getText()).getSpans(0, offer.length(), ClickableSpan.class)[0].onClick(offer);
		Intent register = shadowOf(app).getNextStartedActivity();
		assertEquals(259, register.getIntExtra("function_code", 0));
		screen = Robolectric.buildActivity(ContainerActivity.class, register).setup().get();
		shows("快速注册");
		shows("获取验证码");
	}
}
