package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BankQuickPayTest extends PayFlow {
	private static final String CARD = "6222020200112345679";

	/** A new card: checked, its holder's details and the texted code asked; then the order confirmed. */
	private void payWithNewCard(String user, String code, String... extras) {
		pay(user, extras);
		type("请输入银行卡卡号", CARD);
		click("支付");
		type("请输入持卡人姓名", "张三");
		type("请输入持卡人身份证", "11010519491231002X");
		type("银行预留手机号", "13800138000");
		click("支付");
		type("请输入短信校验码", code);
		click("确定");
	}

	/** Job 2: a new card runs to the unpaid answer, and the game hears the failure. */
	@Test
	public void newCardRunsToTheUnpaidAnswer() {
		payWithNewCard("bank1", "138000");
		waitShown("支付未完成，订单未支付");
		click("取消");
		assertTrue(screen.isFinishing());
		assertEquals("[{\"error_code\":1,\"error_msg\":\"支付失败\"}]", results.toString());
	}

	/** A wrong SMS code is refused and asked again; a card number failing its check is refused at once. */
	@Test
	public void wrongCodeIsAskedAgainAndABadCardNumberIsRefused() {
		payWithNewCard("bank3", "111111");
		waitShown("·短信校验码错误，请重新输入");
		waitShown("请输入短信校验码");
		screen.finish();
		pay("bank4");
		type("请输入银行卡卡号", "6222020200112345678");
		click("支付");
		waitShown("请输入正确的银行卡号");
	}

	/** Job 9: a paid order shows the success screen, and back tells the game it is paid. */
	@Test
	public void aPaidOrderShowsSuccessAndTheGameHearsIt() {
		server.route("/pay/quick/confirm", r -> "{\"error_code\":0,\"order_id\":\"" + r.get("order_id") + "\"}");
		payWithNewCard("bank2", "138000");
		waitShown("成功付款：10元");
		waitShown("返回游戏");
		screen.onBackPressed();
		assertEquals("[{\"error_code\":0,\"error_msg\":\"支付成功\"}]", results.toString());
	}

	/** An amount with fen keeps them on the header and the success screen (1999 is not 19 yuan). */
	@Test
	public void anAmountWithFenShowsThemOnTheHeaderAndTheSuccessScreen() {
		server.route("/pay/quick/confirm", r -> "{\"error_code\":0,\"order_id\":\"" + r.get("order_id") + "\"}");
		pay("fen1", "amount", "1999");
		waitShown("金额：19.99元");
		screen.finish();
		payWithNewCard("fen1", "138000", "amount", "1999");
		waitShown("成功付款：19.99元");
	}

	/** Job 8: a bound card opens the quick-pay float; unpaid, its "other pay method" opens the pay center. */
	@Test
	public void boundCardFloatRunsToTheUnpaidAnswerThenFallsBackToThePayCenter() throws Exception {
		bindCard("float1");
		pay("float1", "amount", "1000");
		waitShown("支付金额 10 元");
		click("确定");
		waitShown("支付未完成，订单未支付");
		click("返回游戏");
		assertTrue(screen.isFinishing());
		assertEquals("[{\"error_code\":1,\"error_msg\":\"支付失败\"}]", results.toString());

		pay("float1", "amount", "1000");
		click("工商银行 储蓄卡");
		click("其它支付方式");
		waitShown("手机充值卡");
		waitShown("金额：10元");
	}

	/** The bound card's float shows the fen of its amount and of what it paid. */
	@Test
	public void theBoundCardFloatShowsTheFenItPays() throws Exception {
		bindCard("fen2");
		server.route("/pay/quick/confirm", r -> "{\"error_code\":0,\"order_id\":\"" + r.get("order_id") + "\"}");
		pay("fen2", "amount", "1999");
		waitShown("支付金额 19.99 元");
		click("确定");
		waitShown("成功支付 19.99 元。");
	}

	/** The form's agreement link opens the agreement page (263) under the link's title; back closes it. */
	@Test
	public void theAgreementLinkOpensItsPageAndBackReturnsToTheForm() {
		pay("agree1");
		type("请输入银行卡卡号", CARD);
		click("支付");
		click("《服务协议》");
		Intent link = shadowOf(screen).getNextStartedActivity();
		ContainerActivity agreement = Robolectric.buildActivity(ContainerActivity.class, link).setup().get();
		View page = agreement.getWindow().getDecorView();
		assertEquals(server.baseUrl() + "/htmlpage/quick_pay_agreement.html", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
		TextView title = ReflectionHelpers.getField(find(page, CustomTitleBar.class), "titleView");
		assertEquals(link.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"), title.getText().toString());
		agreement.onBackPressed();
		assertTrue(agreement.isFinishing());
		waitShown("请输入持卡人姓名");
	}

	/** A game that limits its pay types to Alipay gets the pay center, not the bound card's float. */
	@Test
	public void limitedPayTypesGiveNoBoundCardFloat() throws Exception {
		bindCard("limit1");
		payTypes = new String[] { "zfb" };
		pay("limit1", "amount", "1000");
		waitShown("去支付宝支付");
		assertNull(shown("银行卡", false));
	}
}
