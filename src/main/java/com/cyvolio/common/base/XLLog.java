package com.cyvolio.common.base;

import android.util.Log;

/**
 * The user SDK's log.
 */
public final class XLLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
