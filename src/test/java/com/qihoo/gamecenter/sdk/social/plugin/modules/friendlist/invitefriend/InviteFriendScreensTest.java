package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.social.plugin.DeviceContacts;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactCache;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.NameAndPinyinDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.contacts.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkServer;
import standin.SocialServer;

/** Each job of the invite-friends screen (526) from the game's call, through the relation and profile stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendScreensTest {
	/**
	 * Each string the game's callback receives, in arrival order; allowContacts removes the
	 * settings screen's answer, so a test's later checks see only their own results.
	 */
	private final List<String> results = new ArrayList<String>();
	private Application app;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		SdkServer.start();
		SocialServer.reset();
		DeviceContacts.install();
		DispatcherPay.clearActivityRef();
		// Puts a fresh phone-hash cache in the singleton field, because static fields outlive a
		// single test and hashes from an earlier test would carry over.
		ReflectionHelpers.setStaticField(PhoneMd5MemCache.class, "INSTANCE", ReflectionHelpers.callConstructor(PhoneMd5MemCache.class));
		// The old contact cache is closed before its static reference is cleared; null only means
		// no earlier test created one.
		ContactCache cache = ReflectionHelpers.getStaticField(ContactCache.class, "instance");
		if (cache != null) {
			cache.close();
		}
		ReflectionHelpers.setStaticField(ContactCache.class, "instance", null);
		ReflectionHelpers.setStaticField(NameAndPinyinDbHelper.class, "instance", null);
		// Signs in the player that every screen and call acts for; its token is the access_token
		// the contact-list call passes later.
		UserInfo.onLogin("100000", "at-player");
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The three contacts are a number with spaces, a plain one and one with a +86 prefix. The
		// tests expect the spaced number to match 13800000001, and Anna to sort before 李四.
		DeviceContacts.add("张三", "138 0000 0001");
		DeviceContacts.add("李四", "13800000002");
		DeviceContacts.add("Anna", "+86 13800000003");
	}

	/** The game opens a screen by its code; the activity it asks for is built. */
	private ContainerActivity open(int code, String... extras) {
		Intent intent = new Intent(game, ContainerActivity.class).putExtra("function_code", code).putExtra("screen_orientation", false);
		// Extras must come in name, value pairs; an odd count reads past the end of the array.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Matrix.execute(game, intent, results::add);
		// Robolectric does not launch started activities, so the intent Matrix started on the
		// application is taken and the activity is built here.
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper and its clock (frames) until cond holds; server replies come from other threads. */
	private static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before the first pump, so a condition that already holds
		// returns without idling.
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor advances the looper clock 20 ms, so delayed messages such as frames run as
			// well as the ones due now; the sleep then gives server threads time to post their
			// replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static TextView find(View view, String text) {
		// isShown is false under any hidden ancestor, so text on a tab that is not showing never
		// matches.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View shown(View root, String text) {
		// A text that never shows fails the test through await's timeout.
		await(() -> find(root, text) != null);
		return find(root, text);
	}

	private static void click(View root, String text) {
		View view = shown(root, text);
		// Climbs from the matched text to the nearest ancestor with a click listener, because the
		// text often sits inside a clickable container. The loop expects such an ancestor to
		// exist.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// One idle lets the handlers that the click posts run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tab page of that type. */
	private static View page(View view, Class<?> type) {
		// The loop stops descending at a matching view, so the outermost page of that type is
		// returned, searching depth first.
		for (int i = 0; view instanceof ViewGroup && !type.isInstance(view) && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = page(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? view : null;
	}

	/** The invite button in the row showing name. */
	private static TextView inviteButton(View root, String name) {
		View row = shown(root, name);
		// Climbs to the row directly under the ListView and looks the id up only inside that row,
		// so each row's own button is returned.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return row.findViewById(10000051);
	}

	/** The player grants the contacts access on the invite settings screen (529); the phone index is then built. */
	private void allowContacts(String... rows) {
		ContainerActivity settings = open(529);
		for (String row : rows) {
			// Each named row is tapped once before saving.
			click(settings.getWindow().getDecorView(), row);
		}
		click(settings.getWindow().getDecorView(), "保存");
		assertEquals("{\"errno\":0, \"data\":{\"contactsSettingChanged\":true}}", results.remove(0));
		// Waits until this preference reads -1, which the helper treats as the phone index being
		// done; recommendations that match contacts rely on this wait.
		await(() -> PreferenceHelper.getInt(app, "plugin_contact_quert_position") == -1);
	}

	@Test
	public void inviteScreenShowsTabsAndFriendCountAndBackSendsFinish() throws Exception {
		// The true flag makes this player a friend, so the count line reads 1 with a limit of 3.
		SocialServer.player("老王", "", true);
		ContainerActivity screen = open(526);
		View root = screen.getWindow().getDecorView();
		assertNotNull(shown(root, "邀请好友"));
		assertNotNull(shown(root, "推荐好友"));
		assertNotNull(shown(root, "通信录"));
		TextView count = (TextView) screen.findViewById(10000064);
		await(() -> count.isShown());
		assertEquals("您拥有Acme平台好友：1个（上限3）", count.getText().toString());

		// Reaches the slot by child position: the first child of the first child of the container
		// with this id. Tapping the slot's first child must start screen 529 and hide its second
		// child.
		ViewGroup slot = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(10000004)).getChildAt(0)).getChildAt(0);
		slot.getChildAt(0).performClick();
		assertEquals(View.GONE, slot.getChildAt(1).getVisibility());
		assertEquals(529, shadowOf(app).getNextStartedActivity().getIntExtra("function_code", 0));

		// A raw key-down goes through dispatchKeyEvent rather than onBackPressed. It must finish
		// the screen and send finish to the game as the first result.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals("{\"errno\":0, \"errmsg\":\"finish\"}", results.get(0));
	}

	@Test
	public void recommendationsPageMatchContactsAndInviteFree() throws Exception {
		// Only sanzhang has a phone, and its digits match 张三's spaced device number, so this
		// player is expected to show under the contact's name and sort first.
		String zhang = SocialServer.player("sanzhang", "13800000001", false);
		for (int i = 1; i <= 15; i++) {
			SocialServer.player("player" + i, "", false);
		}
		allowContacts("授权访问通信录");
		ContainerActivity screen = open(526);
		View root = page(screen.getWindow().getDecorView(), InviteRecommendFriendSubView.class);
		ListView list = (ListView) root.findViewById(10000055);
		// The adapter count includes footer views, so they are subtracted before comparing with
		// one page of 15.
		await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 15);
		assertEquals("张三", ((RecommendFriend) list.getAdapter().getItem(0)).nick);
		list.setSelection(0);
		TextView invite = inviteButton(root, "张三");

		assertEquals("免费邀请", invite.getText().toString());
		invite.performClick();
		// The button changes to 邀请中 and is disabled while the invite is under way; the server's
		// invited list then proves the request carried 张三's qid.
		await(() -> "邀请中".equals(invite.getText().toString()));
		assertFalse(invite.isEnabled());
		await(() -> SocialServer.invited().contains(zhang));

		list.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not scroll by itself, so the list's own scroll listener is read by
		// reflection and given the idle state after the last row is selected, as at the end of a
		// fling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 16);
	}

	@Test
	public void rowOpensThePlayersCardFromTheProfileServer() throws Exception {
		String qid = SocialServer.player("bob", "", false);
		SocialServer.profile(qid, "男", "北京", "22", "白羊座", "一起开黑");
		ContainerActivity screen = open(526);
		View root = screen.getWindow().getDecorView();
		click(root, "bob");
		assertNotNull(shown(root, "北京"));
		assertNotNull(shown(root, "男"));
		assertNotNull(shown(root, "白羊座"));
		assertNotNull(shown(root, "一起开黑"));
		View icon = screen.findViewById(40000115);
		await(() -> icon.getVisibility() == View.VISIBLE);
	}

	@Test
	public void contactsTabAsksConsentListsSearchesAndInvitesBySms() throws Exception {
		ContainerActivity screen = open(526);
		View root = screen.getWindow().getDecorView();
		click(root, "通信录");
		// Consent is given from the tab itself here, not through the settings screen as in
		// allowContacts.
		click(root, "开启授权");
		View tab = page(root, InviteContactsFriendSubView.class);
		shown(tab, "张三");
		ListView list = tab.findViewById(10000055);
		// The rows are expected in the order Anna, 李四, then 张三.
		assertEquals("Anna", ((ContactItem) list.getAdapter().getItem(0)).nick);
		assertEquals("李四", ((ContactItem) list.getAdapter().getItem(1)).nick);

		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Worked case: first visible item 2 of 3 is 张三, so the section letter view must read Z.
		scroll.onScroll(list, 2, 1, 3);
		assertEquals("Z", ((TextView) tab.findViewById(10000056)).getText().toString());

		((EditText) tab.findViewById(10000053)).setText("zs");
		// zs are the pinyin initials of 张三, and the search must leave exactly that row.
		click(tab, "搜索");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("张三", ((ContactItem) list.getAdapter().getItem(0)).nick);

		TextView invite = inviteButton(tab, "张三");
		invite.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive dialog button, the SMS goes to 张三's number with its spaces dropped,
		// 13800000001, and the button reads 已邀请.
		await(() -> "已邀请".equals(invite.getText().toString()));
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		for (int i = 0; i < 3; i++) {
			SocialServer.player("friend" + i, "", true);
		}
		((EditText) tab.findViewById(10000053)).setText("li");
		click(tab, "搜索");
		inviteButton(tab, "李四").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The prompt comes as a newly started activity, so the test waits for it to be queued and
		// then builds it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		ContainerActivity prompt = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertNotNull(shown(prompt.getWindow().getDecorView(), "唔，您的360平台好友达到上限了"));
		click(prompt.getWindow().getDecorView(), "确定");
		assertTrue(prompt.isFinishing());
		// After the prompt is dismissed, 李四's button still offers the SMS invite.
		assertEquals("短信邀请", inviteButton(tab, "李四").getText().toString());
	}

	@Test
	public void inviteSmsNamesTheRecipientAndTheFriendsPlaying() throws Exception {
		SocialServer.player("老王", "", true);
		// Both consents are given: contacts access and putting the recipient's name in the SMS.
		allowContacts("授权访问通信录", "授权邀请短信中传入对方名称");
		Matrix.execute(game, new Intent().putExtra("function_code", 517).putExtra("phone", "13800000002")
				.putExtra("nick_name", "李四").putExtra("sms", "来打一局吧"), results::add);
		await(() -> !results.isEmpty());
		assertEquals(1, new JSONObject(results.get(0)).getJSONObject("data").getInt("status"));
		String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
		// The expected text joins the nick and a comma, 我和 with the friend's name, the game's sms,
		// and 来自： with the app label.
		assertEquals("李四，我和老王来打一局吧 来自：" + label,
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// The nick is 26 characters repeated 3 times, 78 in all, which is more than the
		// 70-character limit. With no nick_name and no sms given, the text must open with the
		// friends-playing phrase and leave this name out.
		String longNick = "一个名字长到放不进这条七十个字以内的邀请短信里的玩家".repeat(3);
		SocialServer.player(longNick, "", true);
		results.clear();
		Matrix.execute(game, new Intent().putExtra("function_code", 517).putExtra("phone", "13800000003"), results::add);
		await(() -> !results.isEmpty());
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertTrue(sms, sms.startsWith("我和老王在玩这个游戏") && sms.length() <= 70 && !sms.contains(longNick));
	}

	@Test
	public void anInviteWithoutPhoneOrQidIsNoFriends() throws Exception {
		SocialServer.player("老王", "", true);
		// Empty phone and qid still answer status 1, the same status as the sent invite.
		Matrix.execute(game, new Intent().putExtra("function_code", 517).putExtra("phone", "").putExtra("qid", ""), results::add);
		await(() -> !results.isEmpty());
		assertEquals(1, new JSONObject(results.get(0)).getJSONObject("data").getInt("status"));
	}

	@Test
	public void theContactListWithoutAKeywordListsEveryContact() throws Exception {
		// With no keyword extra, all three device contacts come back.
		Matrix.execute(game, new Intent().putExtra("function_code", 518).putExtra("access_token", "at-player"), results::add);
		await(() -> !results.isEmpty());
		assertEquals(3, new JSONObject(results.get(0)).getJSONArray("data").length());
	}

	@Test
	public void signedOutThePlayerIsToldTheLoginExpired() throws Exception {
		// The player is signed out before the screen opens.
		UserInfo.clear();
		ContainerActivity screen = open(526);
		assertNotNull(shown(screen.getWindow().getDecorView(), "您的登录已经过期，请重新登录游戏。"));
		Matrix.execute(game, new Intent().putExtra("function_code", 518).putExtra("nick_lick", "%%"), results::add);
		await(() -> !results.isEmpty());
		// While signed out, the contact call answers errno 4001 at the top level instead of a data
		// array.
		assertEquals(4001, new JSONObject(results.get(0)).getInt("errno"));
	}
}
