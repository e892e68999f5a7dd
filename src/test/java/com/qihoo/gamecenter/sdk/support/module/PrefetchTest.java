/*
 * Checks the prefetch code 1027 and the query code 2052 as a game sees them through
 * Matrix.execute. Prefetch must answer once with settings, store the forum URL and the service
 * switch, and download the quit-dialog picture. The query must return status 1 for the signed-in
 * user registered through SupportServer.realName and status 0 for an unknown qid.
 */
package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {
	@Test
	public void prefetchKeepsTheForumServiceSwitchAndQuitPicture() throws Exception {
		Game game = new Game();
		game.execute(1027, new Intent());
		// Both the callback result and the picture file arrive in the background, so the wait
		// covers both.
		Game.waitFor(() -> game.results.size() == 1 && new File(SupportConfig.getPicPath()).exists());
		JSONObject settings = new JSONObject(game.results.get(0));
		assertEquals(settings.getString("bbs_url"), SupportConfig.getBbsUrl(game.activity));
		assertTrue(SupportConfig.isServiceEnabled(game.activity));
		assertEquals("pic", SupportConfig.getMessageType());
		// Decoding the saved file to a 520-pixel-wide bitmap shows a whole image was stored.
		assertEquals(520, BitmapFactory.decodeFile(SupportConfig.getPicPath()).getWidth());
	}

	@Test
	public void theAntiAddictionQueryAnswersTheCaller() throws Exception {
		Game game = new Game();
		SupportServer.realName(game.user, 16);
		game.execute(2052, new Intent());
		game.execute(2052, new Intent().putExtra("qid", "nobody"));
		// The two queries may finish in either order, so the checks search both results instead of
		// relying on index.
		Game.waitFor(() -> game.results.size() == 2);
		assertTrue(game.results.toString(), game.results.contains("{\"error_code\":0,\"error_msg\":\"\",\"content\":{\"ret\":[{\"qid\":\""
				+ game.user + "\",\"status\":1}]}}"));
		assertTrue(game.results.toString(), game.results.get(0).contains("\"status\":0") || game.results.get(1).contains("\"status\":0"));
	}
}
