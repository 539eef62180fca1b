/*
 * Fetches the node list from the HttpSetting node-list URL, turns the raw response text into
 * readable JSON through JNIUtil.decodestringJNI, and maps it onto an AccNodesResponse with Gson.
 * parasePacket does the decoding and hands the result to fromJson. fromJson is public and static,
 * so it can also parse decoded text without a request instance. A decode or parse failure is
 * caught and gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.vpn.AccNodesResponse;

public class ReqGetNodeList extends RequestBase {

	public ReqGetNodeList(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String url = HttpSetting.URL_QUERY_NODE_LIST();

		return url;
	}

	public static AccNodesResponse fromJson(String strDecode) {
		Log.i("vpnservice", "fromJson string:" + strDecode);
		try {
			Gson gson = new Gson();
			// If the text is empty, Gson gives null here; the getAccKey call below then throws,
			// and the catch turns that into a null return.
			AccNodesResponse vpnnode = gson.fromJson(strDecode,
					AccNodesResponse.class);

			// fall back to the native key and timestamp when the server omits them
			if (TextUtils.isEmpty(vpnnode.getAccKey())) {
				vpnnode.setAcckey(JNIUtil.getAcckey());
			}

			if (TextUtils.isEmpty(vpnnode.getTimestamp())) {
				vpnnode.setTimestamp(JNIUtil.getTimestamp());
			}
			return vpnnode;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		// A null body ends parsing early with null, so the decoder never receives null.
		if (str == null) {
			return null;
		}
		try {
			// The response body is not plain JSON, so it must pass through the native decoder
			// before Gson can read it.
			String strDecode = JNIUtil.decodestringJNI(str);
			return fromJson(strDecode);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
