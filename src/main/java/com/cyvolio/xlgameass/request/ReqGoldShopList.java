/*
 * Fetches the gold shop listing from its HttpSetting URL and maps the raw response text onto
 * GoldShopResult with Gson. It needs no parameters, so the constructor passes an empty Bundle.
 * Null or empty text, or a parse failure, gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GoldShopResult;

public class ReqGoldShopList  extends RequestBase {
	private static final String TAG = "ReqShopList";
	public ReqGoldShopList(OnRequestResponse aResponse) {
		super(false, new Bundle(), aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String url = HttpSetting.URL_GOLD_SHOP();
		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		if(!TextUtils.isEmpty(str)){
			try {
				Gson gson = new Gson();
				GoldShopResult ret = gson.fromJson(str,
						GoldShopResult.class);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
		
		
	}
}
