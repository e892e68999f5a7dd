package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric string cipher: AES/CBC with a key made from the given text (SHA-256, first 16
 * bytes) and a fresh IV in front of the cipher text, all as one Base64 line, so the result fits
 * a SharedPreferences value or a form field.
 */
public final class SecretCipher {
	private static final int IV_LENGTH = 16;

	private SecretCipher() {
	}

	/** The Base64 text of plain under key, or null when it cannot be made. */
	public static String encrypt(String plain, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** The plain text of what encrypt gave under key, or null for a wrong key or a damaged text. */
	public static String decrypt(String cipherText, String key) {
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			byte[] iv = Arrays.copyOf(in, IV_LENGTH);
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
