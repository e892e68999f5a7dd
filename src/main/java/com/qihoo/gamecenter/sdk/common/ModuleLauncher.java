package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of module a dispatcher starts for a function code.
 */
public final class ModuleLauncher {
	private ModuleLauncher() {
	}

	/** A screen, run inside the host activity. */
	public interface ActivityModule {
		void run(ControlHost host, Intent intent);
	}

	/** A function without a screen; it answers through the callback. */
	public interface DispatchHandler {
		default void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
			handle(context, intent, callback);
		}

		default void handle(Context context, Intent intent, IDispatcherCallback callback) {
		}

		default void execute(Context context, Intent intent, IDispatcherCallback callback) {
			dispatch(context, intent, callback);
		}
	}
}
