// Stand-in for the maker's nama.common library (not served): CryptoUtils.
package com.alrito.common.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored secrets: AES/GCM with a random 12-byte IV, written as
 * PREFIX + Base64(IV + cipher text). The key is the SHA-256 of a fixed passphrase.
 */
public class CryptoUtils {

	public static final String PREFIX = "ENC:";

	private static final String PASSPHRASE = "nama-common stored secrets";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Encrypts the text and marks it with PREFIX; null stays null.
	 */
	public static String encryptAndAddPrefix(String plain) {
		if (plain == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			ByteBuffer all = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted);
			return PREFIX + Base64.getEncoder().encodeToString(all.array());
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Could not encrypt", e);
		}
	}

	/**
	 * Decrypts a value that carries PREFIX; any other value (or null) is returned unchanged.
	 */
	public static String decryptConsiderPrefix(String value) {
		if (value == null || !value.startsWith(PREFIX))
			return value;
		try {
			byte[] all = Base64.getDecoder().decode(value.substring(PREFIX.length()));
			if (all.length < IV_LENGTH)
				throw new IllegalArgumentException("Encrypted value is too short");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new RuntimeException("Could not decrypt the stored value", e);
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}
}
