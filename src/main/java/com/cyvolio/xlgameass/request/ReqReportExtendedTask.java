/*
 * Reports an event for an extended task and returns the server's errCode and errmsg in a Bundle.
 * getUrl reads U, P, ID and T from the Bundle and adds the app version code. It signs that query
 * string with MD5Utils.getSign and appends the sign as S. Parsing reads only the status fields.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.MD5Utils;
import com.cyvolio.xlgameass.utils.Utils;

public class ReqReportExtendedTask extends RequestBase {
	public static final String TAG = "ReqReportExtendedTask";

	public ReqReportExtendedTask(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {

		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		// The int keys U, ID and T default to 0 when absent; P, a string, is appended as "null"
		// when absent.
		int U = aBundle.getInt("U");
		String P = aBundle.getString("P");
		int ID = aBundle.getInt("ID");
		int T = aBundle.getInt("T");
		String url = null;
		String param = "U=" + U + "&P=" + P + "&V=" + Utils.getVersionCode()
				+ "&ID=" + ID + "&T=" + T;
		// The sign covers exactly the query string above, so its field order and contents must
		// stay in step with what the server signs.
		String sign = MD5Utils.getSign(param);
		url = HttpSetting.URL_REPORT_EXTENDED_TASK() + "?" + param + "&S="
				+ sign;
		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		if (jo == null) {
			return null;
		}

		Bundle bd = new Bundle();
		try {
			String errorCode = jo.getString("errcode");
			String errMsg = jo.getString("errmsg");
			// A non-numeric errcode throws here; the catch then returns null instead of a partial
			// Bundle.
			bd.putInt("errCode", Integer.valueOf(errorCode));
			bd.putString("errmsg", errMsg);

		} catch (Exception e) {
			Log.i(TAG, "ReqReportExtendedTask" + " error");
			e.printStackTrace();
			return null;
		}
		return bd;

	}
}
