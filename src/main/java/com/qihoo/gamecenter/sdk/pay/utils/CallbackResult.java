package com.qihoo.gamecenter.sdk.pay.utils;

/**
 * The result JSON a screen hands to CallbackActivity.execCallback when it has no reply of its own.
 */
public final class CallbackResult {
	private CallbackResult() {
	}

	/** {"errno": code, "errmsg": ...}; -1 is the user's cancel. */
	public static String fromCode(int code) {
		return "{\"errno\":" + code + ",\"errmsg\":\"" + (code == -1 ? "cancel" : "failed") + "\"}";
	}

	public static final class Code {
		public static final String CANCEL = fromCode(-1);

		private Code() {
		}
	}

	public static final class CallbackCode {
		public static final String CANCEL = Code.CANCEL;

		private CallbackCode() {
		}
	}
}
