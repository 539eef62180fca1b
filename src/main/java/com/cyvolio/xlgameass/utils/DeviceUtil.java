/*
 * Reads two device identifiers: the telephony device id and the lowercased Build.MODEL string.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	public static String getIMEI(Context ctx) {		
		String IMEI = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception from the telephony lookup is printed and leaves IMEI as the empty
			// string.
			IMEI = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "IMEI = " + IMEI);
		return IMEI;
	}

	public static String getModel() {
		String result = Build.MODEL;
		
		if (result == "") {
			result = "";
		}
		// Returned in lower case whatever case the device reports.
		result = result.toLowerCase();
		Log.i(TAG, "MODEL = " + result);
		return result;
	}
}
