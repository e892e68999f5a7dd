package com.lostip.sdk.offerwalllibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lostip.sdk.offerwalllibrary.entity.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the offer-wall ad SDK, which no registry serves. It keeps each user's points in
 * memory: the wall offers one task, finishing it activates the offer and earns its points, and a
 * use larger than the balance is refused.
 */
public class LostipOfferWall {
	public static final int ERR_NOT_INITIALISED = 1;
	public static final int ERR_NOT_ENOUGH_POINTS = 2;
	static final int OFFER_POINTS = 100;

	private static String platformId;
	private static boolean initialised;
	private static String userId = "";
	private static LostipOfferWallListener<Point> activatedListener;
	private static AlertDialog wall;
	private static final Map<String, Integer> points = new HashMap<String, Integer>();

	public static void setPlatformId(String id) {
		platformId = id;
	}

	public static void init(Activity activity) {
		initialised = platformId != null;
	}

	public static void setUserId(String id) {
		userId = id == null ? "" : id;
	}

	public static void setOnActivatedListener(LostipOfferWallListener<Point> listener) {
		activatedListener = listener;
	}

	public static void open(Activity activity, LostipOfferWallListener<Void> listener) {
		if (!initialised) {
			listener.onError(ERR_NOT_INITIALISED, "not initialised");
			return;
		}
		wall = new AlertDialog.Builder(activity).setTitle("Offer wall")
				.setItems(new String[] {"Install and open the app: +" + OFFER_POINTS},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int balance = balance() + OFFER_POINTS;
								points.put(userId, balance);
								if (activatedListener != null) {
									activatedListener.onSucceed(new Point(balance));
								}
							}
						}).show();
		listener.onSucceed(null);
	}

	public static void getPoint(LostipOfferWallListener<Point> listener) {
		if (!initialised) {
			listener.onError(ERR_NOT_INITIALISED, "not initialised");
			return;
		}
		listener.onSucceed(new Point(balance()));
	}

	public static void usePoint(int amount, String remark, LostipOfferWallListener<Point> listener) {
		if (!initialised) {
			listener.onError(ERR_NOT_INITIALISED, "not initialised");
		} else if (amount <= 0 || amount > balance()) {
			listener.onError(ERR_NOT_ENOUGH_POINTS, "balance " + balance() + " < " + amount);
		} else {
			points.put(userId, balance() - amount);
			listener.onSucceed(new Point(balance()));
		}
	}

	public static void destroy(Activity activity) {
		if (wall != null) {
			wall.dismiss();
			wall = null;
		}
		initialised = false;
		activatedListener = null;
	}

	private static int balance() {
		Integer balance = points.get(userId);
		return balance == null ? 0 : balance;
	}
}
