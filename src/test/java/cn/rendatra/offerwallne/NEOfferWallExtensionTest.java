/*
 * Drives the offer-wall extension through its function map as a host script would, on a
 * Robolectric Activity, and records the level string of each event it sends back. The tests check
 * the order of those events through earning, spending, bad arguments and use outside an
 * initialised SDK.
 */
package cn.rendatra.offerwallne;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NEOfferWallExtensionTest {
	private FREContext context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity air = Robolectric.buildActivity(Activity.class).setup().get();
		context = new NEOfferWallExtension().createContext("");
		// The listener keeps only the level, so assertions compare event texts in the order they
		// arrived.
		context.setHost(air, (code, level) -> events.add(level));
		// The SDK is process-wide: end what an earlier test started.
		call(SDKDestroyFunction.FUNC_SDK_DESTROY);
	}

	private void call(String name, FREObject... args) {
		context.getFunctions().get(name).call(context, args);
		// Idles the main looper so dialogs and posted callbacks run, and their events arrive,
		// before the next call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startSdk(String user) {
		// Binds the key, initialises and associates the user in this order; the point tests need
		// all three done first.
		call(AppKeyBindFunction.FUNC_BIND_APP_KEY, FREObject.newObject("key"));
		call(SDKInitFunction.FUNC_SDK_INIT);
		call(AssociatedUserFunction.FUNC_ASSOCIATE_USER_ID, FREObject.newObject(user));
	}

	@Test
	public void anOfferDoneOnTheWallEarnsPointsThatCanBeUsed() {
		startSdk("earner");
		call(AppActivatedCallbackFunction.FUNC_APP_ACTIVATED_CALLBACK);
		call(OpenOfferWallFunction.FUNC_OPEN_OFFERWALL);
		AlertDialog wall = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Tapping the wall's first row completes its offer, and the later query reports 100
		// points.
		wall.getListView().performItemClick(null, 0, 0);
		call(SDKQueryPointFunction.FUNC_QUERY_POINT);
		call(SDKUsePointFunction.FUNC_USE_POINT, FREObject.newObject(60), FREObject.newObject("sword"));
		call(SDKUsePointFunction.FUNC_USE_POINT, FREObject.newObject(60), FREObject.newObject("shield"));
		// 100 earned minus 60 spent leaves 40, so the second 60-point use fails with "balance 40 <
		// 60".
		assertEquals("[积分墙打开成功, 应用激活成功, 积分获取成功:100, 积分使用成功, 积分使用失败:balance 40 < 60]",
				events.toString());
	}

	@Test
	public void aMistypedOrMissingArgumentSendsNoEvent() {
		startSdk("typo");
		// A string where the amount is expected, and a call with no arguments at all, each return
		// without any event.
		call(SDKUsePointFunction.FUNC_USE_POINT, FREObject.newObject("ten"), FREObject.newObject("x"));
		call(SDKUsePointFunction.FUNC_USE_POINT);
		assertEquals("[]", events.toString());
	}

	@Test
	public void theWallAndPointsFailBeforeInitAndAfterDestroy() {
		// Opening the wall before init and querying after destroy both fail with "not
		// initialised".
		call(OpenOfferWallFunction.FUNC_OPEN_OFFERWALL);
		startSdk("gone");
		call(SDKDestroyFunction.FUNC_SDK_DESTROY);
		call(SDKQueryPointFunction.FUNC_QUERY_POINT);
		assertEquals("[积分墙打开失败:not initialised, 积分获取失败:not initialised]", events.toString());
	}
}
