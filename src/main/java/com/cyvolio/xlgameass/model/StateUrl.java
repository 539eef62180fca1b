/*
 * Accumulates query parameters in a StringBuffer: the constructor writes the fixed set, addParam
 * appends more in call order, and toString returns the text with every space removed.
 */
package com.cyvolio.xlgameass.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.utils.Utils;

// Builds a statistics query string: u = type, u1..u9 = version, peerid, IMEI, uid,
// timestamp in seconds, OS version, network type, device model and channel.
public class StateUrl {
	private StringBuffer stringBuffer;
	public StateUrl(int u) {
		stringBuffer = new StringBuffer();
		stringBuffer.append("u"+ "=" + u);
		// If any lookup throws, the remaining fixed parameters are skipped but those already
		// appended stay, so the string can end early, for example after u3.
		try {
			stringBuffer.append("&"+ "u1" + "=" + Utils.getVerName(AssApplication.getInstance()));
			stringBuffer.append("&"+ "u2" + "=" + Utils.getPeeidImpl());
			stringBuffer.append("&"+ "u3" + "=" + getIMEI());
			stringBuffer.append("&"+ "u4" + "=" + ConfigUtil.getUid());//uid
			stringBuffer.append("&"+ "u5" + "=" + (System.currentTimeMillis() / 1000));
			stringBuffer.append("&"+ "u6" + "=" + android.os.Build.VERSION.RELEASE);
			stringBuffer.append("&"+ "u7" + "=" + NetworkUtil.getCurrentNetTypeName(AssApplication.getInstance()));
			stringBuffer.append("&"+ "u8" + "=" + android.os.Build.MODEL);
			stringBuffer.append("&"+ "u9" + "=" + Utils.getMetaDataValue("UMENG_CHANNEL"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips null values and values whose String.valueOf is empty; addParam("k", 5) appends "&k=5".
	 * Returns this so calls can be chained.
	 */
	public StateUrl addParam(String key, Object value){
		if (value == null) {
			return this;
		}
		String str = String.valueOf(value);
		if (!TextUtils.isEmpty(str)) {
			stringBuffer.append("&"+ key + "=" + str);
		}
		return this;
	}
	
	@Override
	public String toString() {
		// Removes spaces from values too, so a model string "AB 12" becomes "AB12".
		String replaceAll = stringBuffer.toString().replaceAll(" ", "");
		return replaceAll;
	}
	
	/**
	 * Returns "" if the service lookup throws or gives no TelephonyManager.
	 */
	private String getIMEI(){
		String IMEI = "";
		try {
			TelephonyManager tm = (TelephonyManager)AssApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null){
				IMEI = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return IMEI;
	}
}
