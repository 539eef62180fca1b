/*
 * Requests one page of the game-center list, chosen by the int stored under INDEX and sent as B.
 * The raw response is mapped with Gson onto FoundRecmdGameList.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.FoundRecmdGameList;

import org.json.JSONObject;

public class ReqGetGameCenterGameList extends RequestBase {
	public static final String INDEX = "index";
	public ReqGetGameCenterGameList(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}
	@Override
	protected String getUrl(Bundle bundle) {
		String url = "";
		// A missing index reads as 0, which requests page 0.
		int index = bundle.getInt(INDEX);
		url = HttpSetting.URL_FOUND_GLIST();
		url = url + "&B=" + index;
		return url;
	}
	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Object object = null;
		
		// Only the raw text is checked here, not jsonContent. A Gson failure returns null, the
		// same as an absent reply.
		if (rsp == null) {
			return null;
		} else {
			try {
				Gson gson = new Gson();
				FoundRecmdGameList gameList = gson.fromJson(rsp,
						FoundRecmdGameList.class);
				object = gameList;
			} catch (Exception e) {
				e.printStackTrace();
				object = null;
			}
		}

		return object;
	}
}
