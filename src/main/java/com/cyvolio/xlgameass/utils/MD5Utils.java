package com.cyvolio.xlgameass.utils;

import com.cyvolio.common.encrypt.MD5;

/**
 * Signs request parameters.
 */
public class MD5Utils {

	/** The lower-case hex MD5 of the parameter string, sent as its signature. */
	public static String getSign(String param) {
		return MD5.encrypt(param);
	}
}
