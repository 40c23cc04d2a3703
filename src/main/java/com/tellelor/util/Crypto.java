package com.tellelor.util;

import com.badlogic.gdx.utils.Base64Coder;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the MD5 of a secret; texts are UTF-8 and ciphertexts Base64.
 */
public class Crypto {
	private final SecretKeySpec key;

	public Crypto(String secret) throws Exception {
		key = new SecretKeySpec(digest(secret), "AES");
	}

	public String encrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		return new String(Base64Coder.encode(c.doFinal(text.getBytes("UTF-8"))));
	}

	public String decrypt(String text) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		return new String(c.doFinal(Base64Coder.decode(text)), "UTF-8");
	}

	/** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
	public String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest(text)) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] digest(String text) throws Exception {
		return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
	}
}
