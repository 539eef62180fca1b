/*
 * Fetches the recommended game list from its HttpSetting URL and maps the raw response text
 * straight onto FoundRecmdGameList with Gson. A null body or any parse exception gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.FoundRecmdGameList;

public class ReqGetRecommendedGameList extends RequestBase {

	public ReqGetRecommendedGameList(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String url = HttpSetting.URL_RECOMEND_GAME();
		return url;

	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		if (str == null) {
			return null;
		}
		try {
			Gson gson = new Gson();
			// The raw string str is parsed and jo is ignored, so the model's field names must
			// match the server's JSON keys.
			FoundRecmdGameList ret = gson.fromJson(str,
					FoundRecmdGameList.class);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
