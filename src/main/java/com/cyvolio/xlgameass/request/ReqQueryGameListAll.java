/*
 * Fetches one page of the full game list, with the bounds taken from the Bundle keys "b" and "e".
 * getUrl reads the bounds, records them in fields and appends them as B and E. parasePacket turns
 * each "game_list" entry into a HotGame. The result is a list that is never null and is either
 * complete or empty.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.core.db.green.HotGame;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqQueryGameListAll extends RequestBase {
	private static final String TAG = "ReqQueryGameListAll";
	/**
	 * Written by getUrl and used only for logging there.
	 */
	private int startIndex, endIndex;

	public ReqQueryGameListAll(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		// getInt yields 0 when the key is missing, so an absent bound is sent as 0.
		startIndex = aBundle.getInt("b");
		endIndex = aBundle.getInt("e");
		Log.i(TAG, "fetchGameList " + startIndex + " " + endIndex);
		
		String url = HttpSetting.URL_QUERY_GAME_LIST_ALL() + "&B="
				+ startIndex + "&E=" + endIndex;
		return url;

	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		
		ArrayList<HotGame> tmplList = new ArrayList<HotGame>();

		Log.i(TAG, "parase");

		if (jo != null) {
			try {
				JSONArray jaDatas = jo.getJSONArray("game_list");
				for (int i = 0; i < jaDatas.length(); i++) {
					JSONObject jo2 = jaDatas.getJSONObject(i);

					HotGame hgi = new HotGame();
					hgi.setVcode(jo2.getString("vcode"));
					hgi.setIurl(jo2.getString("iurl"));
					hgi.setGurl(jo2.getString("gurl"));
					hgi.setTime(jo2.getString("time"));
					hgi.setSize(jo2.getLong("size"));
					hgi.setPkg(jo2.getString("pkg"));
					hgi.setName(jo2.getString("name"));
					hgi.setVname(jo2.getString("vname"));

					// The "curl" array is joined into one string, each item followed by a space:
					// ["x","y"] becomes "x y ", with a trailing space.
					String curlSet = "";
					JSONArray curlArray = jo2.getJSONArray("curl");
					for (int j = 0; j < curlArray.length(); j++) {
						String curl = curlArray.getString(j);
						curlSet += curl + " ";
					}
					hgi.setCurl(curlSet);
					tmplList.add(hgi);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing field in any entry empties the whole list, so callers never see a
				// partial page.
				tmplList.clear();
			}
		}
		return tmplList;
	}
}
