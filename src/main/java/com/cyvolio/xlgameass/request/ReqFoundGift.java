/*
 * Fetches gift data and returns it as JSON text in a Bundle under "json", or null when there is no
 * parsed reply.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.Log;

import org.json.JSONObject;

public class ReqFoundGift extends RequestBase {
	public static final String TAG = "ReqFoundGift";
	public ReqFoundGift(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		String url = "";
		url = HttpSetting.URL_FOUND_GIFT();
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Bundle bd = null;

		if (jsonContent == null) {
			return null;
		}
        else{
        	bd = new Bundle();
        	try {
        		// This serialises the parsed JSONObject again, unlike ReqCommon, which passes the
        		// raw reply, so the formatting can differ from what the server sent.
        		String jsonString = jsonContent.toString();
            	bd.putString("json", jsonString);
        	}
        	catch (Exception e) {
        		Log.i(TAG, "ReqFoundGifterror");
        		e.printStackTrace();
        		bd = null;
        	}
        }
		return bd;
	}
}
