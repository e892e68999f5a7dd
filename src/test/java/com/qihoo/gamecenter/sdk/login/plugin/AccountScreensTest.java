/*
 * Drives each account screen as a user would. open or signIn starts the screen that Matrix or the
 * Login call asked for. type, click and shows then find views by text or hint anywhere in the
 * window. await pumps the main looper while server replies arrive on other threads, and result
 * reads the game's callback JSON in arrival order. Test accounts are made through direct signed
 * server calls with random phone numbers, and setUp resets static SDK state before each test.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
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
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.accountBindInLogin.BindInLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfilePhotoHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.LoginServer;
import standin.SdkServer;

/**
 * The account jobs from the game's call (Matrix, or the social extension's Login for the prompt
 * after a sign-in) through the account server stand-in: binding and unbinding a phone, the
 * bind-phone prompt, real-name registration, the head picture, the nickname and the user's info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
	/**
	 * Callback strings the game receives from Matrix, oldest first; result() removes them from the
	 * front.
	 */
	private final List<String> results = new ArrayList<String>();
	private Application app;
	private Activity game;
	/**
	 * The ContainerActivity under test; view() searches its window, and open and signIn replace
	 * it.
	 */
	private ContainerActivity screen;
	/** What the last sign-in started after it: the bind-phone prompt, or null. */
	private Intent prompt;

	@Before
	public void setUp() throws Exception {
		// These static holders are reset so that an earlier test's SDK instance, pay activity or
		// signed-in user cannot carry into this one.
		SdkServer.start();
		SocialSDK.instance = null;
		DispatcherPay.clearActivityRef();
		UserInfo.clear();
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The game opens code's screen with the extras given as name, value pairs. */
	private void open(int code, Object... extras) {
		Intent intent = new Intent();
		intent.putExtra("function_code", code);
		// extras alternate name and value. Boolean values go in as boolean extras, and every other
		// value is cast to String.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// Matrix starts the screen through the application, but Robolectric only records the
		// intent, so startNext builds the activity from it.
		Matrix.invokeActivity(game, intent, results::add);
		startNext();
	}

	private void startNext() {
		start(shadowOf(app).getNextStartedActivity());
	}

	private void start(Intent intent) {
		screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	/**
	 * Runs the main looper until cond holds, its clock going ten times the wall clock (the screens
	 * wait a second here and there); server replies come from other threads.
	 */
	private void await(BooleanSupplier cond) {
		// Each round advances the looper clock 100 ms while sleeping only 10 ms, so a one-second
		// wait in a screen passes in about 100 ms of real time. The test fails after 20 s of wall
		// time.
		for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); LockSupport.parkNanos(10000000)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The shown view of the screen with that text or hint, or null. */
	private View view(String text) {
		// Breadth-first from the decor view: the first shown TextView whose text or hint equals
		// text wins, so the outermost match is returned.
		Deque<View> views = new ArrayDeque<View>(List.of(screen.getWindow().getDecorView()));
		for (View view; (view = views.poll()) != null; ) {
			if (view instanceof TextView && view.isShown() && (text.equals(((TextView) view).getText().toString())
					|| text.equals(String.valueOf(((TextView) view).getHint())))) {
				return view;
			}
			// The loop condition also checks the type, so a view that is not a group adds no
			// children.
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.add(((ViewGroup) view).getChildAt(i));
			}
		}
		return null;
	}

	private View shows(String text) {
		await(() -> view(text) != null);
		// The view is looked up again after await, because the condition only reports that one
		// exists.
		return view(text);
	}

	private void type(String hint, String text) {
		((EditText) shows(hint)).setText(text);
	}

	private void click(String text) {
		View view = shows(text);
		// Labels are often plain text inside a clickable container, so the walk climbs parents
		// until one accepts clicks.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private void toasted(String text) {
		// Only the latest toast is compared, so a match must be the most recent toast when await
		// checks.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject result() throws Exception {
		await(() -> !results.isEmpty());
		// Each call consumes one callback, so consecutive calls read successive results.
		return new JSONObject(results.remove(0));
	}

	private JSONObject server(String method, String... namesAndValues) throws Exception {
		// Calls the server with HttpAgent's signed URL and no screen involved; the reply must
		// parse as a JSON object.
		return new JSONObject(HttpAgent.request(app, HttpAgent.buildUrl(app, method, namesAndValues)));
	}

	private void sim(String number) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// Makes the device report a ready SIM whose line number is number, and grants the
		// permission to read it.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setLine1Number(number);
	}

	private static String newPhone() {
		// "135" plus a value from 10000000 to 99999998 gives an 11-digit number such as
		// 13510000000.
		return "135" + (10000000 + new Random().nextInt(89999999));
	}

	/** A new account registered by SMS code, which names it by its phone. */
	private String newAccount() throws Exception {
		String phone = newPhone();
		// Registration needs the code the server just issued, which LoginServer.lastCode() reads
		// back in place of an SMS.
		server("CommonAccount.sendSmsCode", "phone", phone, "type", "reg");
		server("CommonAccount.regByMobile", "phone", phone, "password", Md5Util.md5("pass1234"), "smscode",
				LoginServer.lastCode());
		return phone;
	}

	/** A new account that has a user name and no phone. */
	private String phonelessAccount() throws Exception {
		String phone = newAccount();
		JSONObject login = server("CommonAccount.login", "account", phone, "password", Md5Util.md5("pass1234"));
		String token = login.getJSONObject("data").getString("access_token");
		String name = "u" + phone;
		// Setting a user name first leaves the account a name to sign in with after unbindMobile
		// removes the phone.
		server("UserIntf.setUserName", "token", token, "username", name);
		String id = profile(name).getString("id");
		assertEquals(0, server("UserIntf.unbindMobile", "token", token, "qid", id).getInt("errno"));
		return name;
	}

	private JSONObject profile(String account) throws Exception {
		JSONObject login = server("CommonAccount.login", "account", account, "password", Md5Util.md5("pass1234"));
		// The login reply nests the user record under data, user_login_res, data, accessinfo and
		// user_me. getProfile's data is then added to that record as profile.
		JSONObject me = login.getJSONObject("data").getJSONObject("user_login_res").getJSONObject("data")
				.getJSONObject("accessinfo").getJSONObject("user_me");
		return me.put("profile", server("UserIntf.getProfile", "account", account).getJSONObject("data"));
	}

	/** The game signs name in with the social extension's Login. */
	private void signIn(String name) {
		// The attempt flag and the stored auto-login are cleared so that Login shows the login
		// dialog instead of signing in the previous account.
		ReflectionHelpers.setStaticField(LoginManager.class, "autoLoginTried", false);
		AccountStore.clearAutoLogin(app);
		FREContext context = new QihooSocialExtension().createContext("");
		List<String> events = new ArrayList<String>();
		context.setHost(game, (code, level) -> events.add(code));
		FREObject f = FREObject.newObject(false);
		context.getFunctions().get("InitSDK").call(context, new FREObject[] { FREObject.newObject(true), f,
				FREObject.newObject(true), f, f, FREObject.newObject(true), FREObject.newObject("") });
		context.getFunctions().get("Login").call(context, new FREObject[] { f });
		startNext();
		click("使用其他帐号登录");
		type("帐号/手机号/邮箱", name);
		type("请输入密码", "pass1234");
		click("登录");
		await(() -> events.contains("mLoginCallback"));
		// startNext has already consumed the login screen's intent, so what is left is whatever
		// started after the sign-in, or null when nothing did.
		prompt = shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bindAPhoneByItsSmsCode() throws Exception {
		String name = phonelessAccount();
		signIn(name);
		String phone = newPhone();
		open(2054, "screen_orientation", false);
		type("请输入手机号", phone);
		click("获取验证码");
		// A wrong code comes first. The screen must show the error and stay open so that the real
		// code can still bind.
		type("请输入6位验证码", "000000");
		click("绑定");
		shows("验证码错误，请重新输入");
		type("请输入6位验证码", LoginServer.lastCode());
		click("绑定");
		// The bind is checked three ways: the game's callback, the server's profile and the SDK's
		// cached UserInfo.
		assertEquals(0, result().getInt("errno"));
		assertEquals(phone, profile(name).getString("mobile"));
		assertEquals(phone, UserInfo.getPhoneNumber());
	}

	@Test
	public void theDevicesOwnNumberIsBoundInOneTapUnlessItIsAnotherAccounts() throws Exception {
		String name = phonelessAccount();
		signIn(name);
		// The SIM's number is a newly registered account's phone, so binding it must be refused as
		// already taken.
		sim(newAccount());
		open(261);
		click("绑定本机号码");
		shows("该号码已绑定其他帐号");
		// The refused screen is closed before the second attempt with an unused number.
		screen.finish();
		String phone = newPhone();
		sim(phone);
		open(261);
		click("绑定本机号码");
		assertEquals(0, result().getInt("errno"));
		assertEquals(phone, profile(name).getString("mobile"));
	}

	@Test
	public void unbindChecksThePasswordAndAsksAPhoneAccountForAUserNameFirst() throws Exception {
		String phone = newAccount();
		signIn(phone);
		open(2055);
		type("请输入登录密码", "wrong999");
		click("下一步");
		toasted("密码错误，请重新输入");
		type("请输入登录密码", "pass1234");
		click("下一步");
		shows("解绑后需要用帐号登录，请先设置帐号");
		// 12345 is refused for being all digits. After that, a name starting with u is accepted.
		type("字母、数字或下划线，2至14位", "12345");
		click("下一步");
		toasted("帐号不能全是数字");
		type("字母、数字或下划线，2至14位", "u" + phone);
		click("下一步");
		assertEquals(0, result().getInt("errno"));
		toasted("手机号已解绑");
		// After unbinding, the screen closes, the server's mobile is empty, and UserInfo holds the
		// new user name and no phone.
		assertTrue(screen.isFinishing());
		assertEquals("", profile("u" + phone).getString("mobile"));
		assertEquals("u" + phone, UserInfo.getUserName());
		assertNull(UserInfo.getPhoneNumber());
	}

	@Test
	public void theBindPromptAfterASignInBindsTheTypedNumber() throws Exception {
		String name = phonelessAccount();
		signIn(name);
		// The follow-up intent the sign-in started carries function code 261. The test starts it
		// itself because Robolectric only records it.
		assertEquals(261, prompt.getIntExtra("function_code", 0));
		start(prompt);
		String phone = newPhone();
		type("请输入手机号", phone);
		click("获取验证码");
		shows("验证码已发送到您的手机");
		type("请输入6位验证码", LoginServer.lastCode());
		click("绑定");
		await(screen::isFinishing);
		assertEquals(phone, profile(name).getString("mobile"));
		assertEquals(phone, UserInfo.getPhoneNumber());
		// The SDK started this prompt itself, not through Matrix, so no result reaches the game's
		// callback list.
		assertTrue(results.isEmpty());
	}

	@Test
	public void closingTheBindPromptMeansDoNotAskAgain() throws Exception {
		String name = phonelessAccount();
		signIn(name);
		start(prompt);
		((View) ReflectionHelpers.getField(shows("绑定手机号").getParent().getParent(), "closeButton")).performClick();
		// The close button, a private field of the dialog two parents above its title, was
		// clicked. The refusal is stored, and on the next sign-in no prompt is started, so prompt
		// is null.
		assertTrue(screen.isFinishing());
		assertTrue(PrefUtil.getBoolean(app, BindInLoginPlugin.REFUSE_BIND));
		signIn(name);
		assertNull(prompt);
	}

	@Test
	public void realNameRegistrationSendsTheFormSealedAndEndsWith103() throws Exception {
		String id = profile(newAccount()).getString("id");
		// User id 1 matches no account, so the server answers account not found and the screen
		// stays open.
		open(260, "qihoo_user_id", "1");
		type("请输入真实姓名", "张三");
		// An ID number of 123 is refused by the screen before the valid one is typed.
		type("请输入身份证号", "123");
		click("提交");
		shows("请输入正确的身份证号");
		type("请输入身份证号", "11010519491231002X");
		click("提交");
		toasted("account not found");
		assertFalse(screen.isFinishing());
		screen.finish();
		open(260, "qihoo_user_id", id);
		type("请输入真实姓名", "张三");
		type("请输入身份证号", "11010519491231002X");
		click("提交");
		await(screen::isFinishing);
		assertEquals(103, shadowOf(screen).getResultCode());
		// results is cleared so that result() reads the 2052 reply and nothing sent earlier.
		results.clear();
		Matrix.execute(game, new Intent().putExtra("function_code", 2052).putExtra("qid", id), results::add);
		assertEquals(2, result().getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
	}

	/** The head picture screen, once its current picture is loaded: its progress overlay. */
	private View openProfile() {
		open(262);
		// progress is a private field of the layout two parents above the title. It is visible
		// while a picture loads or uploads and GONE when that is done.
		View progress = ReflectionHelpers.getField(shows("设置头像").getParent().getParent(), "progress");
		await(() -> progress.getVisibility() == View.GONE);
		return progress;
	}

	@Test
	public void aRecommendedHeadPictureIsUploadedShownAndReturned() throws Exception {
		String phone = newAccount();
		signIn(phone);
		View progress = openProfile();
		// The recommended picture is found by the tag on its view. Clicking it starts an upload,
		// so the overlay shows and then hides again.
		screen.getWindow().getDecorView().findViewWithTag(1073741860).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		await(() -> progress.getVisibility() == View.GONE);
		click("保存");
		JSONObject result = result();
		assertEquals("头像修改成功", result.getString("errmsg"));
		// The avatar URL returned to the game must equal the head_pic the server now stores.
		assertEquals(result.getString("avatar"), profile(phone).getJSONObject("profile").getString("head_pic"));
	}

	@Test
	public void anAlbumPictureComesBackThroughTheCropper() throws Exception {
		signIn(newAccount());
		View progress = openProfile();
		click("本地相册");
		// Robolectric runs neither the picker nor the cropper. Each started intent is taken from
		// the shadow and answered with receiveResult: first a content URI, then a 120 by 120
		// bitmap in the data extra.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		await(() -> progress.getVisibility() == View.GONE);
		click("保存");
		assertEquals(0, result().getInt("errno"));
	}

	@Test
	public void theNicknameIsCheckedHereThenByTheServer() throws Exception {
		String phone = newAccount();
		signIn(phone);
		open(264);
		// 12345 is refused on the device. gamer passes that check but is refused by the server,
		// and each message must appear before the next try.
		type("请输入您的昵称", "12345");
		click("确定");
		shows("昵称不能全是数字");
		type("请输入您的昵称", "gamer");
		click("确定");
		shows("nickname taken");
		// substring(7) of the 11-digit phone is its last four digits, for example 13512345678
		// gives 小明5678, so each run's nickname differs.
		type("请输入您的昵称", "小明" + phone.substring(7));
		click("确定");
		assertEquals("小明" + phone.substring(7), result().getString("nick"));
		assertEquals("小明" + phone.substring(7), profile(phone).getJSONObject("profile").getString("nickname"));
	}

	@Test
	public void getUserInfoAnswersWithTheSignedInUsersProfile() throws Exception {
		// Before any sign-in, function 515 answers errno 4001. After signIn, the reply's nickname
		// equals the phone, because SMS registration names the account by it.
		Intent intent = new Intent().putExtra("function_code", 515);
		Matrix.execute(game, intent, results::add);
		assertEquals(4001, result().getInt("errno"));
		String phone = newAccount();
		signIn(phone);
		Matrix.execute(game, intent, results::add);
		assertEquals(phone, result().getJSONObject("data").getString("nickname"));
	}
}
