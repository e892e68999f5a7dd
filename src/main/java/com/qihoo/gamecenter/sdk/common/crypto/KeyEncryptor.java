package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Seals a request's own key for the SDK server: RSA (PKCS#1 v1.5 padding) with the server's
 * public key, as one Base64 line. Only the server, holding the private key, reads it back.
 */
public final class KeyEncryptor {
	/** The server's public key, X.509 DER in Base64. */
	private static final String SERVER_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDL4Cm9lVSssUAQmYTYEGYC7sYcx4XYIgLkrNOJY1+USs+BYdvROO/CyG8+ykGk0d0kZLZlyecUNqjaVj8JalnNJNWfPruae1mddllNQFVTkipgnEh5bQglB/YA94KOlUlaJIqDrEUIhdnGtYnBWTwuJFl9VGVPR3yR8seXzMWmEwIDAQAB";
	private static final KeyEncryptor INSTANCE = new KeyEncryptor();

	private KeyEncryptor() {
	}

	public static KeyEncryptor getInstance() {
		return INSTANCE;
	}

	/** The sealed key, or null when it cannot be made. */
	public String encrypt(String key) {
		try {
			PublicKey server = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, server);
			return Base64.encodeToString(cipher.doFinal(key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
