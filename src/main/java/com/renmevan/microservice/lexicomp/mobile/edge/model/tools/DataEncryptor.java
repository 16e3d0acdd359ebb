package com.renmevan.microservice.lexicomp.mobile.edge.model.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of asset data that carries the ENCRYPTED encoding. The key is the SHA-256
 * digest of the key text (UTF-8); the data is a 16-byte IV followed by the AES/CBC/PKCS5Padding
 * ciphertext.
 */
public class DataEncryptor {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private DataEncryptor() {
	}

	/**
	 * Returns the plain bytes of data encrypted under key. Data too short to hold an IV, a wrong
	 * key or damaged data throws IllegalArgumentException.
	 */
	public static byte[] decrypt(String key, byte[] data) {
		if (data == null || data.length < IV_LENGTH) {
			throw new IllegalArgumentException("Encrypted data is too short");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key),
					new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Failed to decrypt data", e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
