package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A callback cannot travel inside an intent: it is registered here and its id travels instead.
 */
public final class CallbackRegistry {
	private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
	private static long lastId;

	private CallbackRegistry() {
	}

	public static synchronized long register(IDispatcherCallback callback) {
		callbacks.put(++lastId, callback);
		return lastId;
	}

	public static synchronized IDispatcherCallback get(long id) {
		return callbacks.get(id);
	}

	public static synchronized void remove(long id) {
		callbacks.remove(id);
	}
}
