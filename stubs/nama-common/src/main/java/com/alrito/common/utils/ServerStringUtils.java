// Stand-in for the maker's nama.common library (not served): ServerStringUtils.
package com.alrito.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ServerStringUtils {

	private static final String DEFAULT_VERSION = "1.0";

	/**
	 * SHA-256 of the UTF-8 text as lowercase hex; null stays null.
	 */
	public static String hash(String plain) {
		if (plain == null)
			return null;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The number padded with leading zeros to the length, e.g. (3, 2) gives "03".
	 */
	public static String leftPad(int value, int length) {
		StringBuilder text = new StringBuilder(String.valueOf(value));
		while (text.length() < length)
			text.insert(0, '0');
		return text.toString();
	}

	/**
	 * The Implementation-Version of this library's jar manifest, or "1.0" when there is none.
	 */
	public static String staticAppVersion() {
		Package pkg = ServerStringUtils.class.getPackage();
		String version = pkg == null ? null : pkg.getImplementationVersion();
		return version == null || version.isEmpty() ? DEFAULT_VERSION : version;
	}
}
