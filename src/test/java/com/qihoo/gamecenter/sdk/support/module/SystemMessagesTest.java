/*
 * Posts two messages through SupportServer, one with a link, then runs the prefetch and waits for
 * the floating message popup. Tapping the popup must open the message list, close the popup and
 * leave one message unread; opening the other message marks it read and shows its body.
 */
package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class SystemMessagesTest {
	@Test
	public void aNewMessagePopsUpAndItsTapOpensItInTheList() throws Exception {
		SupportServer.postMessage("活动预告", "周末双倍经验", "");
		SupportServer.postMessage("维护公告", "今晚22点停服维护", "http://games.example/notice");
		Game game = new Game();
		game.execute(1027, new Intent());
		Game.waitFor(() -> popup() != null);
		Game.tap(popup());
		// The popup tap starts a ContainerActivity from the game activity; building it from that
		// intent brings up the list.
		ContainerActivity list = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game.activity).getNextStartedActivity()).setup().get();
		View root = Game.root(list);
		Game.waitFor(() -> Game.find(root, "今晚22点停服维护") != null);
		assertNull(popup());
		// The body of the unread message stays hidden until it is opened.
		assertNull(Game.find(root, "周末双倍经验"));
		assertNotNull(Game.find(root, "1条未读消息"));
		Game.tap(Game.find(root, "活动预告"));
		assertNotNull(Game.find(root, "0条未读消息"));
		Game.waitFor(() -> Game.find(root, "周末双倍经验") != null);
	}

	private static View popup() {
		// Reads the window manager's private view list through reflection, because the popup is
		// added as its own window outside any activity's views.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View window : windows) {
			if (window instanceof MessageFloatWindow) {
				return window;
			}
		}
		return null;
	}
}
