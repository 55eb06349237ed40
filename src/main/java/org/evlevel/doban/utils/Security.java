/*
 * Encrypts strings with AES and Base64-encodes the result, and reverses it, using either the class
 * key or a key the caller gives; both directions return null on any failure.
 */
package org.evlevel.doban.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Security {
	public static String SEC_KEY = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
	public static String encrypt(String cleartext) {
		return encrypt(cleartext,SEC_KEY);
	}
	public static String decrypt(String encrypted) {
		return decrypt(encrypted,SEC_KEY);
	}
	/**
	 * 암호화
	 * 
	 * @param cleartext
	 * @return
	 */
	public static String encrypt(String cleartext,String secKey) {
		String ret = null;
		try {
			// The key bytes come from the platform default charset and must total 16, 24 or 32
			// bytes for AES, or init throws and null is returned.
			SecretKeySpec key = new SecretKeySpec(secKey.getBytes(),"AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
			// result
			ret = new String(Base64.encodeBase64(encrypted));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 복호화
	 * 
	 * @param encrypted
	 * @return
	 */
	public static String decrypt(String encrypted,String secKey) {
		String ret = null;
		try {
			SecretKeySpec key = new SecretKeySpec(secKey.getBytes(),"AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Input must be Base64 of output from encrypt with the same key; otherwise doFinal
			// typically throws and null is returned. The plaintext is read back as UTF-8 to match
			// encrypt.
			byte[] result = cipher.doFinal(Base64.decodeBase64(encrypted.getBytes()));
			ret = new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
