/*
 * Fetches the user's gift records and builds a list of GottenGiftRecord, one per date entry in
 * "record". Each record holds the GiftInfo items from its "gifts" array. Every gift is marked
 * expired or not by comparing its "expire" value with the server's "curdate". The method returns
 * either every record or none at all.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.GiftInfo;
import com.cyvolio.xlgameass.logic.GottenGiftRecord;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqGiftRecord extends RequestBase {
	private static final String TAG = "ReqGiftRecord";

	public ReqGiftRecord(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String url = HttpSetting.URL_GIFT_RECORD();
		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		Log.i(TAG, "ReqGiftRecord" + "parasePacket entering...");
		ArrayList<GottenGiftRecord> giftList = new ArrayList<GottenGiftRecord>();
		Map<String, String> dateExpMap = new HashMap<String, String>();
		if (jo != null) {
			try {
				// The server's "curdate", not the device clock, is the reference date for every
				// expiry check below, and it is read once for the whole response.
				String currentDate = jo.getString("curdate");
				JSONArray jaDatas = jo.getJSONArray("record");
				Log.i(TAG, "ReqGiftRecord" + "record size=" + jaDatas.length());
				for (int i = 0; i < jaDatas.length(); i++) {
					JSONObject jobj = jaDatas.getJSONObject(i);

					GottenGiftRecord tmplRecord = new GottenGiftRecord();
					String giftYMD = jobj.getString("date");
					tmplRecord.setDate(giftYMD);
					JSONArray jGifts = jobj.getJSONArray("gifts");
					ArrayList<GiftInfo> tmplGiftList = new ArrayList<GiftInfo>();

					Log.i(TAG, "date=" + jobj.getString("date") + ", gift size="
							+ jGifts.length());
					for (int j = 0; j < jGifts.length(); j++) {
						JSONObject jt = jGifts.getJSONObject(j);

						GiftInfo gi = new GiftInfo();
						String expire = jt.getString("expire");
						gi.setName(jt.getString("name"));
						gi.setExpire(expire);
						gi.setKey(jt.getString("key"));

						// A positive result from Utils.diffDate(currentDate, expire) marks the
						// gift expired; zero or a negative result leaves it unexpired.
						if (Utils.diffDate(currentDate, expire) > 0) {
							gi.setIsExpired(true);
						} else {
							gi.setIsExpired(false);
						}

						tmplGiftList.add(gi);
					}
					tmplRecord.setGottenGiftList(tmplGiftList);

					giftList.add(tmplRecord);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing key or wrong type anywhere discards the records already built, so
				// callers get an empty list rather than a partial one.
				giftList.clear();
			}
		}
		// The result is never null: with a null jo or a parse error it is an empty list.
		return giftList;
	}
}
