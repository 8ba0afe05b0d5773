/*
 * Symmetric string encryption: AES in ECB mode with PKCS5 padding, under a key derived from a
 * seed, with the ciphertext carried as upper-case hex.
 */
package com.telvavo.launcher_cameragame;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 授权记录的加密：AES，密钥由种子的 SHA-256 取前 16 字节，结果为十六进制文本
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : result) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Two hex digits make one byte. An odd trailing digit is ignored, and a non-hex pair
		// throws NumberFormatException.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(enc), "UTF-8");
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Only the first 16 of the 32 digest bytes are used, giving an AES-128 key; the same seed
		// always yields the same key.
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
		return cipher;
	}
}
