/*
 * Requests the recommended-activity promotion data from the URL given by HttpSetting. It hands the
 * caller a GameCenterPromotion that Gson builds from the raw reply text, or null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GameCenterPromotion;

import org.json.JSONObject;

public class reqGetGameCenterPromotion extends RequestBase {

	public reqGetGameCenterPromotion(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		String url = HttpSetting.URL_QUERY_RECOMMEND_ACTIVITY();
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String content) {
		super.parasePacket(jsonContent, content);
		Object opt = null;
		if (content == null) {
			opt = null;
		} else {
			// Gson parses the raw text rather than jsonContent, so a reply that JSONObject
			// rejected is still tried. Any Gson failure yields null.
			try {
				Gson gson = new Gson();
				opt = gson.fromJson(content, GameCenterPromotion.class);
			} catch (Exception e) {
				e.printStackTrace();
				opt = null;
			}
		}
		return opt;
	}

}
