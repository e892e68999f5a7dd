/*
 * Runs one payment through PayFlow to the pay center and checks what it shows: every pay type, the
 * bank-card form and a reply count of 5 from the stubbed route. Back, followed by the quit
 * confirmation, must finish the screen and report cancellation (-1) to the game.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayCenterTest extends PayFlow {
	/** Job 1: the pay center with its pay types, the reply badge, and back with its quit dialog. */
	@Test
	public void payCenterListsTheTypesAndBackAsksBeforeQuitting() {
		// The stored flag and the stubbed reply route must both be in place before pay opens the
		// screen, which is where the awaited 5 appears.
		PrefUtil.putBoolean(game, "has_show_service", true);
		server.route("/pay/cs/replies", r -> "{\"error_code\":0,\"content\":{\"reply_num\":5}}");
		pay("center1");
		for (String type : new String[] { "银行卡", "支付宝", "手机充值卡", "游戏点卡", "奇币", "信用支付", "话费支付" }) {
			waitShown(type);
		}
		waitShown("请输入银行卡卡号");
		waitShown("5");
		screen.onBackPressed();
		click("确认退出");
		assertTrue(screen.isFinishing());
		assertEquals("[{\"error_code\":-1,\"error_msg\":\"取消支付\"}]", results.toString());
	}
}
