package com.telbetia.phone.common;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (the saved password, the per-user database name): AES-128
 * in CBC mode with PKCS5 padding. The AES key and IV both come from the SHA-256 of the key text,
 * so one key and text always give the same output. The cipher text is lower-case hex, which is
 * safe in preferences and file names. The one-argument forms use the app's own key.
 */
public class Encryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";
	/** The key of the one-argument forms. */
	private static final String DEFAULT_KEY = "com.telbetia.android";

	/** Encrypts data with the app's own key. */
	public static String encrypt(String data) throws Exception {
		return encrypt(DEFAULT_KEY, data);
	}

	/** Decrypts what encrypt(data) gave. */
	public static String decrypt(String data) throws Exception {
		return decrypt(DEFAULT_KEY, data);
	}

	/** Encrypts data with a key derived from key; returns hex. */
	public static String encrypt(String key, String data) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		return toHex(cipher.doFinal(data.getBytes(CHARSET)));
	}

	/** Decrypts the hex that encrypt(key, data) gave; a wrong key or bad text throws. */
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(fromHex(data)), CHARSET);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(CHARSET));
		SecretKeySpec spec = new SecretKeySpec(digest, 0, 16, "AES");
		IvParameterSpec iv = new IvParameterSpec(digest, 16, 16);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, spec, iv);
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) throws GeneralSecurityException {
		if (hex.length() % 2 != 0) {
			throw new GeneralSecurityException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new GeneralSecurityException("not hex: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
