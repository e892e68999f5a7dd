/*
 * Tests the quit dialog opened by function code 2050 and the JSON each action sends to the caller,
 * with which and label fields. It covers the quit button, news rows with and without a colour, the
 * back key, and the forum button that opens a signed-in browser URL. Tests that change the static
 * SupportServer.quitMessage restore it in finally, because the field is shared by every test in
 * the run.
 */
package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {
	@Test
	public void theQuitButtonReturnsWhichAndLabel() throws Exception {
		Game game = new Game();
		ContainerActivity quit = game.open(2050, new Intent());
		Game.tap(Game.find(Game.root(quit), "退出游戏"));
		// The quit button answers which 2 with its own label, and the dialog finishes after
		// answering.
		assertEquals("[{\"which\": 2,\"label\": \"退出游戏\"}]", game.results.toString());
		assertTrue(quit.isFinishing());
	}

	@Test
	public void newsRowsShowAndTheBackKeyOnlyCloses() throws Exception {
		JSONObject before = SupportServer.quitMessage;
		SupportServer.quitMessage = new JSONObject().put("type", "news").put("news", new JSONArray()
				.put(new JSONObject().put("title", "新版本上线").put("color", "#ff0000").put("url", "http://games.example/n1")));
		try {
			Game game = new Game();
			// News reaches the dialog only through the prefetch, so the dialog is opened only
			// after SupportConfig reports the news type.
			game.execute(1027, new Intent());
			Game.waitFor(() -> "news".equals(SupportConfig.getMessageType()));
			ContainerActivity quit = game.open(2050, new Intent());
			// The colour #ff0000 is read as the opaque ARGB value 0xffff0000.
			assertEquals(0xffff0000, Game.find(Game.root(quit), "新版本上线").getCurrentTextColor());
			quit.onBackPressed();
			// Index 1 because results.get(0) holds the prefetch answer; the back key answers which
			// 0.
			assertEquals("{\"which\": 0,\"label\": \"返回键/X关闭\"}", game.results.get(1));
		} finally {
			SupportServer.quitMessage = before;
		}
	}

	@Test
	public void aNewsRowWithoutAColourShowsInBlack() throws Exception {
		JSONObject before = SupportServer.quitMessage;
		SupportServer.quitMessage = new JSONObject().put("type", "news").put("news", new JSONArray()
				.put(new JSONObject().put("title", "新版本上线").put("url", "http://games.example/n1")));
		try {
			Game game = new Game();
			game.execute(1027, new Intent());
			// With no colour in the row, the parsed item is expected to hold opaque black,
			// 0xff000000, which the row's text then uses.
			Game.waitFor(() -> SupportConfig.getNewsItems() != null && SupportConfig.getNewsItems()[0].color == 0xff000000);
			assertEquals(0xff000000, Game.find(Game.root(game.open(2050, new Intent())), "新版本上线").getCurrentTextColor());
		} finally {
			SupportServer.quitMessage = before;
		}
	}

	@Test
	public void theForumButtonOpensTheSignedInForumInTheBrowser() throws Exception {
		Game game = new Game();
		// Registering a browser activity that handles https VIEW intents gives the forum button a
		// target, whose package the opened intent must name.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("https");
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		ContainerActivity quit = game.open(2050, new Intent());
		Game.tap(Game.find(Game.root(quit), "去论坛看看"));
		// The forum answer arrives in the background, so the test waits for it before reading
		// results.
		Game.waitFor(() -> !game.results.isEmpty());
		// The forum button answers which 1 with an empty label.
		assertEquals("[{\"which\": 1,\"label\": \"\"}]", game.results.toString());
		Intent opened = shadowOf(quit).getNextStartedActivity();
		assertNotNull(opened);
		String url = opened.getDataString();
		assertEquals("com.android.browser", opened.getPackage());
		// The browser gets the account login URL with an rd value and the bbsfrom parameter for
		// this entry point at the end.
		assertTrue(url, url.startsWith("https://account.example/intf?") && url.contains("method=CommonAccount.loginToBrowser")
				&& url.contains("rd=rd") && url.endsWith("&bbsfrom=tuichu"));
	}
}
