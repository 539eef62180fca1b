/*
 * Fetches the user's coin-exchange history from its HttpSetting URL and maps the raw response text
 * onto GoldExcHistoryhangeResult with Gson. The constructor passes an empty Bundle and asForm
 * false. Null or empty text, or any parse exception, gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GoldExcHistoryhangeResult;

public class ReqGoldExchangeHistory extends RequestBase {
	private static final String TAG = "ReqShopList";

	public ReqGoldExchangeHistory(OnRequestResponse aResponse) {
		super(false, new Bundle(), aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {

		String url = HttpSetting.URL_COIN_EXCHANGE_RECORD();

		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		// TextUtils.isEmpty catches both null and "" before Gson runs.
		if (!TextUtils.isEmpty(str)) {
			try {
				Gson gson = new Gson();
				GoldExcHistoryhangeResult ret = gson.fromJson(str,
						GoldExcHistoryhangeResult.class);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
}
