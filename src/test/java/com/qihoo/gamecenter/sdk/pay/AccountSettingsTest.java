package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.JsonParser;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpAgent;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.web.WebPayView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Random;

import standin.LoginServer;
import standin.SupportServer;

/** The account settings (1028), the pay records, the SMS recharge (1026) and the web pay page. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends PayFlow {
	private void account(String user, String page) {
		open(1028, user, "checked_menu", page);
	}

	/** Job 1: the page the game named, the menu's pages, and back closes the screen. */
	@Test
	public void menuSwitchesPagesAndBackCloses() {
		account("acct1", "recharge");
		waitShown("这里是账户充值页面");
		click("菜单");
		click("管理银行卡");
		waitShown("您还没有绑定银行卡");
		click("菜单");
		click("交易明细");
		waitShown("暂无充值记录");
		click("返回");
		assertTrue(screen.isFinishing());
	}

	/** Job 6: the badge counts the user's unread replies; "service" opens customer service on them. */
	@Test
	public void serviceRowCountsUnreadRepliesAndOpensCustomerService() throws Exception {
		PrefUtil.putBoolean(game, "has_show_service", true);
		new HttpClient().get("https://mgame.example/feedback/submit.json?user_id=cs1&content=" + "charged");
		JSONObject mine = new JSONObject(new HttpClient().get("https://mgame.example/feedback/my_list.json?user_id=cs1&id=0&dir=0"));
		SupportServer.reply(mine.getJSONObject("content").getJSONArray("threads").getJSONObject(0).getInt("id"), "done");
		account("cs1", "bank");
		waitShown("1");
		click("菜单");
		waitShown("1");
		click("客户服务");
		Intent service = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(2057, service.getIntExtra("function_code", 0));
		assertEquals(2, service.getIntExtra("custom_service_default_tab", 0));
	}

	/** Job 2: a bound card, its limits and credit; unbinding takes it off the stand-in's list. */
	@Test
	public void boundCardShowsItsLimitsAndUnbindingTakesItOffTheList() throws Exception {
		bindCard("card1");
		account("card1", "bank");
		click("工商银行 储蓄卡");
		waitShown("5000元");
		waitShown("20000元");
		waitShown("200");
		click("解绑");
		click("确定解绑");
		waitShown("您还没有绑定银行卡");
		assertEquals(0, post("/pay/card/list", "user_id", "card1").getJSONArray("cards").length());
	}

	/**
	 * A credit picked on the card page is set for the signed-in user when the back key leaves it;
	 * a bound-card payment within it then asks no SMS code.
	 */
	@Test
	public void securityCreditPickedIsSetOnBack() throws Exception {
		bindCard("card2");
		account("card2", "bank");
		click("工商银行 储蓄卡");
		click("200");
		click("500");
		screen.onBackPressed();
		waitFor("credit set", () -> "您的安全额度更改成功~".equals(ShadowToast.getTextOfLatestToast()));
		waitShown("工商银行 储蓄卡");
		assertEquals(50000, post("/pay/credit/query", "user_id", "card2").getLong("credit"));
		screen.finish();
		pay("card2", "amount", "30000");
		click("确定");
		waitShown("支付未完成，订单未支付");
	}

	/** An account API method of the sign-in stand-in; its answer. */
	private JSONObject intf(String method, String... fields) {
		return JsonParser.parse(HttpAgent.request(game, HttpAgent.buildUrl(game, method, fields)));
	}

	/** Job 3: an account without a phone binds one on the phone page by its SMS code; the page shows it. */
	@Test
	public void phonePageBindsAPhoneByItsSmsCode() throws Exception {
		String phone = "135" + (10000000 + new Random().nextInt(89999999));
		intf("CommonAccount.sendSmsCode", "phone", phone, "type", "reg");
		intf("CommonAccount.regByMobile", "phone", phone, "password", Md5Util.md5("pass1234"), "smscode", LoginServer.lastCode());
		JSONObject login = intf("CommonAccount.login", "account", phone, "password", Md5Util.md5("pass1234")).getJSONObject("data");
		String token = login.getString("access_token");
		String id = login.getJSONObject("user_login_res").getJSONObject("data").getJSONObject("accessinfo")
				.getJSONObject("user_me").getString("id");
		intf("UserIntf.setUserName", "token", token, "username", "u" + phone);
		intf("UserIntf.unbindMobile", "token", token, "qid", id);
		UserInfo.onLogin(id, token, "u" + phone, login.getString("cookie"));
		account(id, "phone");
		UserInfo.onLogin(id, token);
		String bound = "136" + phone.substring(3);
		type("请输入手机号", bound);
		click("获取验证码");
		waitShown("验证码已发送到136****" + bound.substring(7));
		type("请输入6位验证码", LoginServer.lastCode());
		click("绑定");
		waitShown("绑定成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitShown(bound);
		waitShown("绑定手机后可用手机号登录和找回密码");
	}

	/** Job 4: the rights page, without a credit phone and with one. */
	@Test
	public void rightsShowTheCreditOfTheUsersPhone() throws Exception {
		account("right1", "right");
		waitShown("先玩后付，先消费后付款，不扣话费");
		screen.finish();
		post("/pay/mo9/order", "user_id", "right2", "amount", "1000", "phone", "13912345678");
		account("right2", "right");
		waitShown("13912345678");
		waitShown("当前余额：30元");
	}

	/** Job 4: once the credit balance of a user with a credit phone is asked, the menu offers the rights page. */
	@Test
	public void menuOffersRightsAfterTheCreditBalanceOfACreditPhone() throws Exception {
		post("/pay/mo9/order", "user_id", "right3", "amount", "1000", "phone", "13912345678");
		pay("right3");
		click("信用支付");
		waitShown("30元");
		screen.finish();
		account("right3", "bank");
		waitShown("您还没有绑定银行卡");
		click("菜单");
		click("我的权益");
		waitShown("13912345678");
	}

	/** The list the player flings to its end. */
	private static void fling(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
	}

	/** Job 5: no paid order; all orders a page at a time; a row opens to its order number. */
	@Test
	public void recordsPageThroughTheOrdersAndARowOpens() throws Exception {
		String newest = null;
		for (int i = 0; i < 12; i++) {
			newest = post("/pay/sms/order", "user_id", "rec1", "amount", "600", "product_name", "金币").getString("order_id");
		}
		account("rec1", "record");
		waitShown("暂无充值记录");
		click("全部");
		ListView list = find(screen.getWindow().getDecorView(), ListView.class);
		waitFor("a page", () -> list.getAdapter().getCount() == 11);
		fling(list);
		waitFor("two pages", () -> list.getAdapter().getCount() == 13);
		list.setSelection(0);
		click("金币");
		waitShown(newest);
		waitShown("支付未完成，订单未支付。");
	}

	/** Job 7: an SMS recharge with no screen; the order stays unpaid, so the game hears "under way". */
	@Test
	public void smsRechargeTellsTheGameTheUnpaidOrderIsUnderWay() throws Exception {
		Intent intent = new Intent().putExtra("function_code", 1026).putExtra("qihoo_user_id", "sms1")
				.putExtra("access_token", "tsms1").putExtra("amount", "600").putExtra("fid", "f1");
		Matrix.execute(game, intent, results::add);
		waitFor("the result", () -> !results.isEmpty());
		assertEquals("[{\"error_code\":-2,\"error_msg\":\"支付进行中\"}]", results.toString());
		JSONObject record = post("/pay/records", "user_id", "sms1", "type", "all", "offset", "0", "count", "10")
				.getJSONArray("records").getJSONObject(0);
		assertEquals("话费支付", record.getString("pay_type_name"));
	}

	/** Job 8: the web pay page loads with the cookies handed over and returns what its script says. */
	@Test
	public void webPayPageReturnsThePaidOutcome() throws Exception {
		String url = server.baseUrl() + "/htmlpage/peifu.html";
		Activity host = Robolectric.buildActivity(Activity.class,
				new Intent().putExtra("pay_url", url).putExtra("remote_cookie", "Q=u1; T=t1")).setup().get();
		WebPayView page = new WebPayView(host, host.getIntent());
		host.setContentView(page);
		assertTrue(CookieManager.getInstance().getCookie(url).contains("T=t1"));
		WebView web = find(page, WebView.class);
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		ReflectionHelpers.callInstanceMethod(bridge, "paySucceed");
		assertTrue(host.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertTrue(shadowOf(host).getResultIntent().getBooleanExtra("status", false));
	}
}
