/*
 * Tests the forum screen, function code 2049. The signed-in case first runs the prefetch code 1027
 * so the forum URL is stored, then checks that the web view loads a browser-login URL carrying the
 * forum page as destUrl, and that its file chooser returns the picked picture Uri to the page. The
 * signed-out case checks that the screen closes with a toast.
 */
package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.UserInfo;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.cache.SupportConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	@Test
	public void theForumOpensSignedInAndThePageGetsThePickedPicture() throws Exception {
		Game game = new Game();
		game.execute(1027, new Intent());
		// The forum URL comes from the prefetch, so the screen is opened only once SupportConfig
		// holds it.
		Game.waitFor(() -> SupportConfig.getBbsUrl(game.activity) != null);
		ContainerActivity forum = game.open(2049, new Intent());
		// WebViewer holds the WebView as its first child.
		WebView page = (WebView) ((WebViewer) Game.find(Game.root(forum), v -> v instanceof WebViewer)).getChildAt(0);
		Game.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		Uri login = Uri.parse(shadowOf(page).getLastLoadedUrl());
		assertEquals("CommonAccount.loginToBrowser", login.getQueryParameter("method"));
		assertTrue(login.getQueryParameter("rd").startsWith("rd"));
		assertTrue(login.getQueryParameter("destUrl").startsWith("http://games.example/bbs/demo_app_key/?tj=zhushou"));

		List<Uri> picked = new ArrayList<Uri>();
		// Calls the chooser hook as a page would for an image input; picked collects whatever Uri
		// the screen hands back.
		shadowOf(page).getWebChromeClient().openFileChooser(picked::add, "image/*", "");
		Intent chooser = shadowOf(forum).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(forum).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/7")));
		// The chooser result must reach the page unchanged, as the one Uri in the list.
		assertEquals("[content://pictures/7]", picked.toString());
	}

	@Test
	public void withoutASignedInUserTheForumCloses() throws Exception {
		Game game = new Game();
		// Signs out the user the Game constructor signed in, so the forum has no account to log in
		// with.
		UserInfo.clear();
		ContainerActivity forum = game.open(2049, new Intent().putExtra("page_url", "http://games.example/bbs/t/1"));
		Game.waitFor(forum::isFinishing);
		assertEquals("暂不可用，请稍后再试~", ShadowToast.getTextOfLatestToast());
	}
}
