package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;

import com.qihoo.gamecenter.sdk.pay.component.PayUnfixHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PayTypesTest extends PayFlow {
	/** Job 3: the signed Alipay order, then the wallet, which answers unpaid. */
	@Test
	public void alipayRunsToTheWalletsUnpaidAnswer() {
		pay("ali1");
		click("支付宝");
		click("去支付宝支付");
		waitShown("订单未支付");
	}

	/** Job 4: a mobile card with a picked denomination is submitted as an order. */
	@Test
	public void mobileCardOrderIsSubmitted() {
		pay("card1");
		click("手机充值卡");
		click("面额： 50元");
		click("100元");
		waitShown("面额： 100元");
		type("请输入卡号", "1234567890123456");
		type("请输入卡密码", "98765432");
		click("提交订单");
		waitShown("订单已提交");
	}

	/** Job 5: the coin balance fills the amount, and the wallet answers unpaid. */
	@Test
	public void coinWalletShowsTheBalanceAndRunsToTheUnpaidAnswer() {
		pay("coin1");
		click("奇币");
		waitShown("100币");
		click("立即支付");
		waitShown("支付未完成，订单未支付");
	}

	/** Job 6: credit asks the phone, its balance, an order and its SMS code, then answers unpaid. */
	@Test
	public void creditRunsFromThePhoneToTheUnpaidAnswer() {
		pay("mo9a");
		click("信用支付");
		waitShown("输入手机号后查询信用额度");
		type("请输入手机号", "13912345678");
		click("查询信用额度");
		waitShown("30元");
		click("支付");
		type("请输入短信校验码", "345678");
		click("确定");
		waitShown("支付未完成，订单未支付");
	}

	/** Job 7: an SMS order is asked about five times while unpaid, then shown as submitted. */
	@Test
	public void smsOrderIsQueriedFiveTimesThenSubmitted() {
		AtomicInteger queries = new AtomicInteger();
		server.route("/pay/status", r -> {
			queries.incrementAndGet();
			return "{\"error_code\":0,\"status\":11}";
		});
		pay("sms1", "package_id", "p1", "consumer_code", "c1");
		click("话费支付");
		click("短信支付");
		waitShown("订单已提交");
		assertEquals(5, queries.get());
	}

	/** Job 9: the compensation page opens from the amount header and back closes it. */
	@Test
	public void compensationPageOpensFromTheAmountHeader() {
		pay("peifu1");
		waitShown("充值中心");
		screen.findViewById(PayUnfixHeader.peifuId).performClick();
		waitShown("先行赔付");
		screen.onBackPressed();
		waitShown("充值中心");
	}
}
