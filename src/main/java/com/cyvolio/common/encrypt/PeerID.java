/*
 * Builds a 16-character uppercase hex device identifier from the Wi-Fi MAC address. When no MAC is
 * available, or it parses to zero, it hashes the Android ID, the telephony device ID or the SIM
 * serial instead, taking the first non-empty one. The result is right-padded with zeros to 16
 * characters.
 */
package com.cyvolio.common.encrypt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.UUID;

public class PeerID {
	public static String getPeerId(Context context) {
		String peerid = "00000000";
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					String macaddress = wifiInfo.getMacAddress();
					if (macaddress != null) {
						// Removing the colons leaves plain hex digits that BigInteger can parse in
						// base 16.
						macaddress = macaddress.replaceAll(":", "");
						peerid = macaddress;
					}
				}
			}
		}
		// Both the default "00000000" and an all-zero MAC parse to 0, which sends control into the
		// fallback chain.
		BigInteger bigInteger = new BigInteger(peerid, 16);
		if (bigInteger.longValue() == 0) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// 该值被视为无效的android_id
			if ("9774d56d682e549c".equalsIgnoreCase(androidId)) {
				androidId = "";
			}

			if (TextUtils.isEmpty(androidId)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					androidId = tm.getDeviceId();
				}
			}

			if (TextUtils.isEmpty(androidId)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					androidId = telephonyManager.getSimSerialNumber();
				}
			}

			if (!TextUtils.isEmpty(androidId)) {
				String uuid = androidId;
				// A name-based UUID of the identifier is split into its two 64-bit halves.
				// Long.hashCode folds each half to 32 bits, which prints as up to 8 hex digits and
				// is left-padded to exactly 8.
				UUID deviceUuid = UUID.nameUUIDFromBytes(uuid.getBytes());
				Long hiLong = deviceUuid.getLeastSignificantBits();
				Long loLong = deviceUuid.getMostSignificantBits();
				String hi = Integer.toHexString(hiLong.hashCode());
				int hi_len = hi.length();
				for (int i = hi_len; i < 8; ++i) {
					hi = "0" + hi;
				}
				String lo = Integer.toHexString(loLong.hashCode());
				int lo_len = lo.length();
				for (int i = lo_len; i < 8; ++i) {
					lo = "0" + lo;
				}
				peerid = lo + hi;
			}
		}
		int peerid_length = peerid.length();
		// Pads on the right, so the 12-digit MAC a1b2c3d4e5f6 becomes A1B2C3D4E5F60000. If every
		// source was empty, the result is sixteen zeros.
		for (int i = peerid_length; i < 16; ++i) {
			peerid = peerid + "0";
		}

		return peerid.toUpperCase();
	}
}
