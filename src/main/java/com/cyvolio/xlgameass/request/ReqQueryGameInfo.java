/*
 * Looks up one game by package name and maps the raw response text onto GameInfo with Gson. The
 * package name comes from the Bundle key "pkg". Empty text or a parse failure gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GameInfo;

public class ReqQueryGameInfo extends RequestBase {

	public ReqQueryGameInfo(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String pkg = aBundle.getString("pkg");
		// pkg is joined with "&", so the HttpSetting URL must already carry a query string; a
		// missing "pkg" is appended as the text "null".
		String url = HttpSetting.URL_QUERY_GAME_INFO() + "&pkg=" + pkg;
		return url;

	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		// Only the raw string is parsed; jo is not used.
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		try {
			Gson gson = new Gson();
			GameInfo ret = gson.fromJson(str, GameInfo.class);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
