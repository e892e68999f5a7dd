/*
 * Drives the customer-service screen, opened through function code 2057, end to end in
 * Robolectric. The first test submits a question with a picture, sees the server's reply in the
 * question list and its thread, replies, and returns to the first tab. The other tests cover the
 * built-in FAQ shown when the server cannot be reached, and the length check that refuses a short
 * question before any progress view appears. Private helpers find tabs, the attachment preview and
 * input fields by type or hint prefix, and write a small PNG for the picker result.
 */
package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpClientFactory;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.ProgressView;
import com.qihoo.gamecenter.sdk.support.cservice.ViewAttachmentLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
	@Test
	public void aQuestionSentShowsInMyQuestionsAndItsThread() throws Exception {
		Game game = new Game();
		// The extra set to 1 opens the screen on the tab holding the question form, whose fields
		// are then found by hint.
		ContainerActivity cs = game.open(2057, new Intent().putExtra("custom_service_default_tab", 1));
		View root = Game.root(cs);
		EditText question = field(root, "游戏中遇到什么困难");
		question.setText("充值后没有到账");
		field(root, "请输入QQ号").setText("12345");
		ImageView picture = (ImageView) Game.find(root, v -> v instanceof ImageView && v.isClickable());
		picture.performClick();
		// The picture tap starts an activity for a result; answering it with RESULT_OK and a file
		// Uri plays the part of the picker, using the PNG from png.
		shadowOf(cs).receiveResult(shadowOf(cs).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(cs))));
		assertNotNull(picture.getDrawable());
		Game.tap(Game.find(root, "提交"));
		Game.waitFor(() -> "提交成功，我们将尽快处理您的反馈!".equals(ShadowToast.getTextOfLatestToast()));

		// Reads the user's question list directly with the app's HTTP client to learn the new
		// thread's id, which SupportServer.reply needs.
		JSONObject mine = new JSONObject(HttpClientFactory.create(cs).get("https://mgame.example/feedback/my_list.json?user_id="
				+ game.user + "&id=0&dir=0"));
		int id = mine.getJSONObject("content").getJSONArray("threads").getJSONObject(0).getInt("id");
		SupportServer.reply(id, "已为您补发，请查收");

		// Tab 2 is expected to list the user's questions, where the reply is flagged as new.
		tab(root, 2);
		Game.waitFor(() -> Game.find(root, "新回复") != null);
		// A row's text starts with the question and then the QQ line, so this prefix selects the
		// thread just created.
		Game.tap(Game.find(root, "充值后没有到账\nQQ：12345"));
		Game.waitFor(() -> Game.find(root, "已为您补发") != null);
		Game.tap(Game.find(root, "[图片]"));
		Game.waitFor(() -> attachment(root) != null && attachment(root).getDrawable() instanceof BitmapDrawable);

		cs.onBackPressed();
		// Back closes the full-size attachment; one second of looper time lets the close finish
		// before checking it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(attachment(root));
		field(root, "请输入您的问题").setText("收到了，谢谢");
		Game.tap(Game.find(root, "发送"));
		Game.waitFor(() -> Game.find(root, "收到了，谢谢") != null);

		// A second back leaves the thread, and tab 0 is then expected to show the question again.
		cs.onBackPressed();
		tab(root, 0);
		Game.waitFor(() -> Game.find(root, "充值后没有到账") != null);
	}

	@Test
	public void withoutTheServerTheBuiltInFaqShows() throws Exception {
		Game game = new Game();
		String server = System.getProperty("sdk.server");
		// Port 1 on loopback refuses connections, so every server request fails and the screen has
		// to fall back to its bundled FAQ; the finally block puts the property back.
		System.setProperty("sdk.server", "http://127.0.0.1:1");
		try {
			ContainerActivity cs = game.open(2057, new Intent());
			Game.waitFor(() -> Game.find(Game.root(cs), "6.\t如何给Nova币充值？") != null);
			// The answer stays hidden until its question is tapped.
			assertNull(Game.find(Game.root(cs), "亲爱的用户您好，如果您需要为Nova币充值"));
			Game.tap(Game.find(Game.root(cs), "6.\t如何给Nova币充值？"));
			assertNotNull(Game.find(Game.root(cs), "亲爱的用户您好，如果您需要为Nova币充值"));
		} finally {
			System.setProperty("sdk.server", server);
		}
	}

	@Test
	public void aTooShortQuestionIsNotSent() throws Exception {
		Game game = new Game();
		ContainerActivity cs = game.open(2057, new Intent().putExtra("custom_service_default_tab", 1));
		field(Game.root(cs), "游戏中遇到什么困难").setText("ab");
		Game.tap(Game.find(Game.root(cs), "提交"));
		assertEquals("描述太简单了，再多说两句吧！", ShadowToast.getTextOfLatestToast());
		// No ProgressView means the short question was stopped before sending began.
		assertNull(Game.find(Game.root(cs), v -> v instanceof ProgressView));
	}

	private static void tab(View root, int index) {
		// The first child of CustomTabView is expected to be the row of tab buttons, and index
		// picks one of them.
		CustomTabView tabs = (CustomTabView) Game.find(root, v -> v instanceof CustomTabView);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
	}

	private static ImageView attachment(View root) {
		ViewAttachmentLayout layout = (ViewAttachmentLayout) Game.find(root, v -> v instanceof ViewAttachmentLayout);
		// Returns null when no attachment preview is shown, so callers can assert that it closed.
		return layout == null ? null : (ImageView) layout.getChildAt(0);
	}

	private static EditText field(View root, String hint) {
		// String.valueOf turns a null hint into the text "null" instead of throwing, so fields
		// without a hint simply do not match.
		return (EditText) Game.find(root, v -> v instanceof EditText && String.valueOf(((EditText) v).getHint()).startsWith(hint));
	}

	private static File png(Activity activity) throws Exception {
		File file = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 ARGB bitmap compressed as PNG is enough for the picker result to
			// give the ImageView a drawable.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
