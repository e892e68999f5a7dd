package com.qihoo.gamecenter.sdk.suspend.core.util;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

/**
 * Turns a name (a package name) into a key that is safe in a file name: its lowercase hex MD5.
 */
public final class NameEncoder {
	private NameEncoder() {
	}

	public static String encode(String name) {
		return Md5Util.md5(name);
	}
}
