package com.u.securekeys;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the SecureKeys library (not served): returns a stored value as it is, never decoded. */
public final class SecureEnvironment {
	/** The value that ProcessedMap keeps under the SHA-256 hex of key, exactly as stored, or "". */
	public static String getString(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Object value = ProcessedMap.retrieve().get(String.format("%064x", new BigInteger(1, hash)));
			return value == null ? "" : (String) value;
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
