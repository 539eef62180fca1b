/*
 * Supplies the RemoteStrategy callbacks, and most of them do nothing or return fixed values. Only
 * getDeviceInfoParams does real work: it builds a query-string fragment with the URL-encoded
 * session id as KID. When getCoinKeyParam gives a non-empty hex string, it also adds the current
 * Unix time in seconds as Y and that hex string as C. The same seconds string is sent as Y and
 * appended to the XOR key, so both come from a single read of the clock.
 */
package com.cyvolio.xlgameass.remote.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.remote.RemoteStrategy;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Utils;

import java.net.URLEncoder;

public class RemoteStrategyImpl implements RemoteStrategy {

	@Override
	public boolean mustExit(Context context) {
		// Always answers false, so callers are never told to exit.
		return false;
	}

	@Override
	public String getDeviceInfoParams(Context context) {
		StringBuffer sb = new StringBuffer();
		try {
			String sessionId = URLEncoder.encode(ConfigUtil.getSessionId(),
					"UTF-8");
			sb.append("KID=");
			sb.append(sessionId);

			// The value is in seconds, not milliseconds: 1700000000123 ms becomes "1700000000",
			// and that text is passed on to salt the key.
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String coinKeyParam = getCoinKeyParam(time);
			// If getCoinKeyParam caught an exception and returned null, Y and C are left out and
			// only KID is sent.
			if (!TextUtils.isEmpty(coinKeyParam)) {
				sb.append("&Y=" + time);
				sb.append("&C=" + coinKeyParam);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public String returnGoldReq(Context context) {
		return null;
	}

	// XORs the user/peer/version parameters with a time-salted key and hex-encodes the result
	private String getCoinKeyParam(String time) {
		String s = null;
		try {
			String key = "COIN_KEY_PLACEHOLDER" + time;
			String temp = "U=" + ConfigUtil.getUid() + "&P="
					+ MemberUtil.getPeerId() + "&V="
					+ Utils.getVersionCode();
			byte[] dataParam = temp.getBytes();
			byte[] dataKey = key.getBytes();
			// The key repeats through i % dataKey.length, so with a 30-byte key the parameter byte
			// at index 30 is XORed with key byte 0.
			for (int i = 0; i < dataParam.length; i++) {
				dataParam[i] ^= dataKey[i % dataKey.length];
			}
			StringBuilder resultSB = new StringBuilder();
			for (byte bt : dataParam) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") rather than a
				// sign-extended value. Single digits are zero-padded, so every byte gives exactly
				// two hex characters; for example, 10 becomes "0a".
				String tmpOld = Integer.toHexString(bt & 0xFF);
				if (tmpOld.length() == 1) {
					tmpOld = "0" + tmpOld;
				}
				resultSB.append(tmpOld);
			}
			s = resultSB.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public void onAppStart(Context context) {
	}

	@Override
	public void onMainActExit(Activity act) {
	}

}
