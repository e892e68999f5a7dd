package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64 through android.util.Base64; flags as there.
 */
public final class Base64Util {
	private Base64Util() {
	}

	public static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static byte[] encode(byte[] input, int flags) {
		return Base64.encode(input, flags);
	}
}
