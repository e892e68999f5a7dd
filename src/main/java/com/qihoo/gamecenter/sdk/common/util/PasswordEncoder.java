package com.qihoo.gamecenter.sdk.common.util;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

/**
 * The account server's encoding of a password: the lowercase hex MD5 of its UTF-8 bytes
 * ({@link Md5Util#md5}). The server keeps and compares passwords in this form only.
 */
public final class PasswordEncoder {
	private PasswordEncoder() {
	}

	public static String encode(String password) {
		return Md5Util.md5(password);
	}
}
