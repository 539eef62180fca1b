/*
 * Fetches the gold coin exchange record and turns the JSON reply into a list of dated exchange
 * groups. parasePacket walks "exchange_list" and builds one GoldCoinExchange per entry, each
 * holding ExchangeInfo items with a num and a qq. Any JSON error yields an empty list instead of
 * partial data.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.ExchangeInfo;
import com.cyvolio.xlgameass.logic.GoldCoinExchange;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币兑换记录
 */

public class ReqCoinExchange extends RequestBase {
	private static final String TAG = "ReqCoinExchange";

	public ReqCoinExchange(boolean isPost, Bundle bunldeData,
			OnRequestResponse onRsp) {
		super(isPost, bunldeData, onRsp);
	}

	@Override
	protected String getUrl(Bundle params) {
		String url = HttpSetting.URL_COIN_EXCHANGE_RECORD();
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Log.i(TAG, "ReqCoinExchangeparasePacket entering...");
		JSONArray jaDatas;
		ArrayList<GoldCoinExchange> exchangeList = new ArrayList<GoldCoinExchange>();

		// With null content the method skips parsing and returns the empty list, not null.
		if (jsonContent != null) {
			try {

				jaDatas = jsonContent.getJSONArray("exchange_list");
				Log.i(TAG, "ReqCoinExchangeexchange_list size="
						+ jaDatas.length());
				for (int i = 0; i < jaDatas.length(); i++) {
					JSONObject jo = jaDatas.getJSONObject(i);

					GoldCoinExchange exchange = new GoldCoinExchange();
					exchange.setDate(jo.getString("date"));
					// A missing "exchange_info", "num" or "qq" throws JSONException and aborts the
					// whole parse.
					JSONArray exchangeArray = jo.getJSONArray("exchange_info");
					ArrayList<ExchangeInfo> list = new ArrayList<ExchangeInfo>();
					for (int j = 0; j < exchangeArray.length(); j++) {
						JSONObject jobj = exchangeArray.getJSONObject(j);

						ExchangeInfo exchangeInfo = new ExchangeInfo();
						exchangeInfo.setNum(jobj.getInt("num"));
						exchangeInfo.setQQ(jobj.getString("qq"));
						list.add(exchangeInfo);
					}
					exchange.setExchangeInfoList(list);
					exchangeList.add(exchange);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Drops entries parsed before the failure, so the caller gets all or nothing; if
				// the third entry lacks "date", the first two are discarded too.
				exchangeList.clear();
			}
		}

		return exchangeList;
	}
}
