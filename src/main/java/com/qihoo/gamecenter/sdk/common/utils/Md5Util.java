package com.qihoo.gamecenter.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex, the one case used everywhere (digests are compared with each
 * other and with server values).
 */
public final class Md5Util {
	private Md5Util() {
	}

	/** The MD5 of text's UTF-8 bytes, 32 lowercase hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String text) {
		return md5(text);
	}

	public static String getMd5(String text) {
		return md5(text);
	}
}
