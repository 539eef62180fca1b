/*
 * Queries the user's coin balances and coin tasks and returns them as a Bundle. The Bundle holds
 * errCode, errmsg, goldCoin, qCoin and task_info, an ArrayList of CoinTask built from "task_info".
 * On success the values come from the response. On a nonzero errcode the balances are zero and the
 * task list is empty, so readers find every key either way.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.CoinTask;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqQueryCoin extends RequestBase {
	public static final String TAG = "ReqQueryCoin";

	public ReqQueryCoin(boolean asForm, Bundle aBundle,
			OnRequestResponse aResponse) {
		super(asForm, aBundle, aResponse);
	}

	@Override
	protected String getUrl(Bundle aBundle) {

		String url = HttpSetting.URL_QUERY_COIN_INFO();

		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		// A null jo gives null, not a Bundle, so callers must check for null before reading keys.
		if (jo == null) {
			return null;
		}

		Bundle bd = new Bundle();
		try {
			// errcode arrives as a string; Integer.valueOf throws on non-numeric text, and the
			// outer catch then returns null.
			String errorCode = jo.getString("errcode");
			String errMsg = jo.getString("errmsg");
			bd.putInt("errCode", Integer.valueOf(errorCode));
			bd.putString("errmsg", errMsg);
			// Only the exact text "0" counts as success; "00" or " 0" would take the else branch.
			if (errorCode.equals("0")) {
				double goldcoin = jo.getDouble("goldcoin");
				int qcoin = jo.getInt("qcoin");
				bd.putDouble("goldCoin", goldcoin);
				bd.putInt("qCoin", qcoin);

				ArrayList<CoinTask> coinTaskArray = new ArrayList<CoinTask>();
				JSONArray taskInfo = jo.getJSONArray("task_info");
				for (int i = 0; i < taskInfo.length(); i++) {
					JSONObject jobj = taskInfo.getJSONObject(i);
					CoinTask tmplConfItem = new CoinTask();
					tmplConfItem.setType(jobj.getInt("type"));
					tmplConfItem.setMax(jobj.getInt("max"));
					tmplConfItem.setFin(jobj.getInt("fin"));
					tmplConfItem.setLeft(jobj.getInt("left"));
					coinTaskArray.add(tmplConfItem);
				}
				Log.i(TAG, "ReqQueryCoin" + "task size=" + coinTaskArray.size());
				// ArrayList is Serializable, which lets the task list be stored in the Bundle.
				bd.putSerializable("task_info", coinTaskArray);
			} else {
				// These defaults keep goldCoin, qCoin and task_info present even on a server
				// error.
				bd.putDouble("goldCoin", 0);
				bd.putInt("qCoin", 0);
				ArrayList<CoinTask> coinTaskArray = new ArrayList<CoinTask>();
				bd.putSerializable("task_info", coinTaskArray);
			}

		} catch (Exception e) {
			Log.i(TAG, "ReqQueryCoin" + "error");
			e.printStackTrace();
			// Any missing field or wrong type drops the whole result, including errCode, and gives
			// null.
			return null;
		}
		return bd;

	}
}
