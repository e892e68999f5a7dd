package com.qihoo.gamecenter.sdk.common.async;

/**
 * How a background task reports back. The nested names are the one callback under the names its
 * callers use; tasks take {@link Callback}.
 */
public final class AsyncCallback {
	private AsyncCallback() {
	}

	public interface Callback {
		/**
		 * @param code 0 when the request reached the server and got an answer, else the failure
		 * @param msg the server's message or the failure's
		 * @param data the task's parsed result, or null
		 */
		void onResult(int code, String msg, Object data);
	}

	public interface Listener extends Callback {
	}

	public interface ResultListener extends Callback {
	}

	public interface ResultCallback extends Callback {
	}
}
