/*
 * Posts a game list to the game-IP query URL and parses the reply into AccGameIPsResponse. The
 * post body is the string that callers put into the Bundle under GAMELIST. The reply text must
 * pass through JNIUtil.decodestringJNI before Gson can read it. Empty input, an empty decode
 * result or a parse failure gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.vpn.AccGameIPsResponse;

public class ReqQueryGameIp extends RequestBase {
	private static final String TAG = "ReqQueryGameIp";
	/**
	 * Bundle key whose string value becomes the whole post body.
	 */
	public static final String GAMELIST = "gameList";

	public ReqQueryGameIp(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String url = HttpSetting.URL_QUERY_GAME_IP();

		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		if (!TextUtils.isEmpty(str)) {
			String strDecode = JNIUtil.decodestringJNI(str);
			// An empty decode result is treated like an empty response and gives null.
			if (!TextUtils.isEmpty(strDecode)) {
				Log.i(TAG, "strDecode=" + strDecode);
				try {
					Gson gson = new Gson();
					AccGameIPsResponse query_game_ip_resp = gson.fromJson(
							strDecode, AccGameIPsResponse.class);
					return query_game_ip_resp;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected String getPostEntityString() {
		// The base class result is discarded; only the Bundle's GAMELIST string is sent, and it is
		// null if the key was never set.
		super.getPostEntityString();
		String tempString = mBundle.getString(GAMELIST);
		return tempString;
	}
}
