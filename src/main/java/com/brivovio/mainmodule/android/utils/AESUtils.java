package com.brivovio.mainmodule.android.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * AES with the device's key, as the server protocol uses it, and the MD5 of a request body.
 */
public class AESUtils {

	public static byte[] encodeAsByteArray(byte[] data, SecretKeySpec key)
			throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decodeAsByte(byte[] data, SecretKeySpec key)
			throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, SecretKeySpec key)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	/**
	 * Lower-case hex MD5 of the bytes.
	 */
	public static String toMd5(byte[] data) throws GeneralSecurityException {
		return new String(Hex.encodeHex(MessageDigest.getInstance("MD5").digest(data)));
	}
}
