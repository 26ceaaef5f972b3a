/*
 * Encrypts and decrypts text with AES in CBC mode. A 16-byte key is cut from the SHA-256 of the
 * seed, and a fresh random IV leads each output. Both parts are written as lowercase hex, so
 * decrypt needs the same seed and the whole string.
 */
package com.BraroVex.FAMImobile.common;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the saved login: the key is derived from a seed string, the text is hex (the IV first).
 */
public class AESEncryptor {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		// A new IV per call makes two encryptions of the same text differ.
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(cleartext.getBytes("UTF-8"));
		return toHex(iv) + toHex(encrypted);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = toByte(encrypted);
		// 32 bytes is the IV plus one AES block, the least a padded ciphertext can be.
		if (data.length < 32)
			throw new IllegalArgumentException("not an encrypted text");
		byte[] iv = new byte[16];
		System.arraycopy(data, 0, iv, 0, 16);
		return new String(cipher(Cipher.DECRYPT_MODE, seed, iv).doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] key = new byte[16];
		// The first 16 of the 32 digest bytes make an AES-128 key.
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0, key, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf)
			result.append(String.format("%02x", b & 0xff));
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		// Each byte takes two hex digits, and an odd last digit is dropped; a non-hex pair throws
		// NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}
}
