package com.cyvolio.common.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * @return the lower-case hex MD5 of the UTF-8 bytes of inStr, or "" if MD5 is unavailable
	 */
	public static String encrypt(String inStr) {
		byte[] result = null;
		try {
			result = MessageDigest.getInstance("MD5").digest(inStr.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder(32);
		for (byte b : result) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
