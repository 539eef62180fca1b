/*
 * Fetches configuration key/value pairs and returns them in a Bundle as errCode, errmsg and, only
 * on success, conf_info. conf_info is an ArrayList of ConfItem built from the "k" and "v" fields.
 * The target URL starts as the HttpSetting config URL. setUrl can replace it, but only before
 * getUrl reads it for the request.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.ConfItem;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqQueryConfigInfo extends RequestBase {

	/**
	 * Public and mutable; whatever value it holds when getUrl runs is the address requested.
	 */
	public String m_Url;
	public static final String TAG = "ReqQueryConfigInfo";

	public ReqQueryConfigInfo(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
		m_Url = HttpSetting.URL_QUERY_CONF_INFO();
	}

	public void setUrl(String url) {
		m_Url = url;
		Log.i(TAG, "set url is " + m_Url);
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		Log.i(TAG, "get url is " + m_Url);
		return m_Url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		if (jo == null) {
			return null;
		}

		Bundle bd = new Bundle();
		try {
			String errorCode = jo.getString("errcode");
			String errMsg = jo.getString("errmsg");
			bd.putInt("errCode", Integer.valueOf(errorCode));
			bd.putString("errmsg", errMsg);
			// On a nonzero errcode the Bundle has no conf_info key at all, so readers must handle
			// its absence.
			if (errorCode.equals("0")) {
				JSONArray jaDatas;
				ArrayList<ConfItem> confInfo = new ArrayList<ConfItem>();
				// The inner catch keeps a malformed "conf_info" from discarding errCode and
				// errmsg. It gives an empty list instead of a partial one.
				try {
					jaDatas = jo.getJSONArray("conf_info");
					Log.i(TAG, "ReqQueryConfigInfo" + "conf_info size="
							+ jaDatas.length());

					for (int i = 0; i < jaDatas.length(); i++) {
						JSONObject jobj = jaDatas.getJSONObject(i);

						ConfItem tmplConfItem = new ConfItem();
						tmplConfItem.setKey(jobj.getString("k"));
						tmplConfItem.setValue(jobj.getString("v"));
						Log.i(TAG, "k=" + tmplConfItem.getKey() + ", v="
								+ tmplConfItem.getValue());

						confInfo.add(tmplConfItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					confInfo.clear();
				}
				// The list is always stored when errcode is "0", even if parsing it failed.
				bd.putSerializable("conf_info", confInfo);
			}

		} catch (Exception e) {
			Log.i(TAG, "ReqQueryConfigInfo" + "error");
			e.printStackTrace();
			// Reached when errcode or errmsg is missing or errcode is not numeric; the result is
			// then null, not a Bundle.
			return null;
		}
		return bd;

	}
}
