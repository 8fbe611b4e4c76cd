/*
 * Encrypts text or bytes with DES in ECB mode with PKCS5 padding and returns the result as
 * one-line Base64. DESKeySpec uses the first 8 bytes of the key's UTF-8 encoding; a shorter key
 * throws InvalidKeyException.
 */
package com.welrania.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the given key of at least 8 bytes; the result is Base64 text.
 */
public class DESUtils {

	public static String encode(String key, String data) throws Exception {
		return encode(key, data.getBytes("UTF-8"));
	}

	public static String encode(String key, byte[] data) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return Base64.encode(cipher.doFinal(data));
	}
}
