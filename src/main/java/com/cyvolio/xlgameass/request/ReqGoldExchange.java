/*
 * Asks the gold-exchange endpoint to exchange for the item app_id on account user_qq, and parses
 * the reply into GoldExchangeResult with Gson. The constructor stores both values and passes an
 * empty Bundle, so getUrl builds all parameters itself. It combines the uid, peer id, version,
 * item id and account into a signed query string.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.model.GoldExchangeResult;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.MD5Utils;

public class ReqGoldExchange extends RequestBase {
	private static final String TAG = "ReqShopList";
	private String id;
	/**
	 * Account from the constructor, sent as the A parameter.
	 */
	private String account;

	public ReqGoldExchange(String app_id, String user_qq, OnRequestResponse aResponse) {
		super(false, new Bundle(), aResponse);
		id = app_id;
		account = user_qq;
	}

	@Override
	protected String getUrl(Bundle aBundle) {
		String u = ""+ConfigUtil.getUid();
		String p = MemberUtil.getPeerId();
		String v = ConfigUtil.getVersion();
		// The sign is computed over exactly this string, so the parameter order and values here
		// must match what the server signs.
		String param = "U=" + u +"&P="+p + "&V="+v + "&I=" + id + "&A="
				+ account;
		// S is appended after the signed part and is not itself covered by the sign.
		String sign = MD5Utils.getSign(param);
		String url = HttpSetting.URL_GOLD_EXCHANGE() + "?" + param + "&S="
				+ sign;
		return url;
	}

	@Override
	protected Object parasePacket(org.json.JSONObject jo, String str) {
		super.parasePacket(jo, str);
		// Null or empty text gives null without calling Gson.
		if (!TextUtils.isEmpty(str)) {
			try {
				Gson gson = new Gson();
				GoldExchangeResult ret = gson.fromJson(str,
						GoldExchangeResult.class);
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
