package com.qihoo.gamecenter.sdk.pay.card;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallback;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayServerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The user's bound bank cards, as the pay server last listed them, and the binding of a paid
 * order's card to the user.
 */
public final class BindCardService {
	/** How a binding ended: 0 bound, 1 failed, another code still pending. */
	public interface Callback {
		void onResult(int code, String msg);
	}

	private static final ArrayList<BankCardInfo> CARDS = new ArrayList<BankCardInfo>();
	private static boolean dirty;

	private BindCardService() {
	}

	/** The cards of the last list (a copy). */
	public static synchronized ArrayList<BankCardInfo> getBoundCards() {
		return new ArrayList<BankCardInfo>(CARDS);
	}

	public static ArrayList<BankCardInfo> getBankCards() {
		return getBoundCards();
	}

	/** Whether the list changed since the screens last read it. */
	public static synchronized boolean isDirty() {
		return dirty;
	}

	public static synchronized void setDirty(boolean value) {
		dirty = value;
	}

	public static void setNeedRefresh(boolean value) {
		setDirty(value);
	}

	/** Lists the user's cards again; callback gets (0, message, the cards) once they are kept. */
	public static void queryBindCards(Context context, final String userId, final String token, final String reason,
			final AsyncCallback.Callback callback) {
		new PayServerTask(context, null, new AsyncCallback.Callback() {
			@Override
			public void onResult(int code, String msg, Object data) {
				if (data != null) {
					synchronized (BindCardService.class) {
						CARDS.clear();
						CARDS.addAll((ArrayList<BankCardInfo>) data);
						dirty = true;
					}
				}
				if (callback != null) {
					callback.onResult(code, msg, data);
				}
			}
		}) {
			@Override
			protected String path() {
				return "/pay/card/list";
			}

			@Override
			protected void fill(Map<String, String> form, String... args) {
				form.put("user_id", userId);
				form.put("access_token", token);
				form.put("reason", reason);
			}

			@Override
			protected Object parse(JSONObject reply) {
				JSONArray list = reply.optJSONArray("cards");
				if (reply.optInt("error_code", -1) != 0 || list == null) {
					return null;
				}
				ArrayList<BankCardInfo> cards = new ArrayList<BankCardInfo>();
				for (int i = 0; i < list.length(); i++) {
					cards.add(BankCardInfo.fromJson(list.optJSONObject(i)));
				}
				return cards;
			}
		}.execute();
	}

	/**
	 * Binds the card the paid order used to the user; the list is asked again afterwards so the
	 * screens show the card.
	 */
	public static void bind(final Context context, final String userId, final String orderId, final String token,
			final Callback callback) {
		new PayServerTask(context, null, new AsyncCallback.Callback() {
			@Override
			public void onResult(int code, String msg, Object data) {
				int bound = code != 0 || data == null ? 2 : (Integer) data;
				if (bound == 0) {
					queryBindCards(context, userId, token, "bind", null);
				}
				callback.onResult(bound, msg);
			}
		}) {
			@Override
			protected String path() {
				return "/pay/card/bind";
			}

			@Override
			protected void fill(Map<String, String> form, String... args) {
				form.put("user_id", userId);
				form.put("access_token", token);
				form.put("order_id", orderId);
			}

			@Override
			protected Object parse(JSONObject reply) {
				return reply.optInt("error_code", 1);
			}
		}.execute();
	}
}
