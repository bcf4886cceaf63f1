package com.fenbetix.tempnumber;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the pro file: its text is hex of AES bytes, under the first 16 bytes of the key's
 * SHA-256.
 */
public class Crypto {

	public static String decrypt(String data, String key) throws Exception {
		data = data.trim();
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}
}
