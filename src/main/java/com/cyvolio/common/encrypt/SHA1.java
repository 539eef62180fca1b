package com.cyvolio.common.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	public static String encrypt(String inStr) {
		// getBytes() uses the platform default charset, so the digest depends on it.
		byte[] result = encrypt(inStr.getBytes());
		// hex digits used to format the digest
		final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// Empty string when SHA-1 is unavailable.
		if (result == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(32);
		for (byte b : result) {
			// Two lowercase hex digits per byte, high nibble first. The 0x0f mask drops sign
			// extension: byte -1 gives "ff".
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[(b >> 0) & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * @param inbytes input byte array
	 * @return SHA-1 digest of the input, or null if SHA-1 is unavailable
	 */
	public static byte[] encrypt(byte[] inbytes) {
		byte[] bytes = null;
		MessageDigest md = null;
		try {
			// Returns null instead of throwing when SHA-1 is unavailable.
			md = MessageDigest.getInstance("SHA-1");
			bytes = md.digest(inbytes);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
