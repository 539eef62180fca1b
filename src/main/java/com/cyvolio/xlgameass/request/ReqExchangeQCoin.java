/*
 * Builds a signed GET request to exchange coins for Q coins and reports the server's errcode and
 * errmsg. The QQ number and the amount come from the caller's Bundle under "QQNo" and "QCoinNum".
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.MD5Utils;

import org.json.JSONObject;

/**
 * 兑换Q币
 */
public class ReqExchangeQCoin extends RequestBase {

	public ReqExchangeQCoin(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		// A missing key gives null, which appears as the text "null" in both the body and the
		// signature.
		String qqNo = bundle.getString("QQNo");
		String qCoinNum = bundle.getString("QCoinNum");
		String body = "U=" + ConfigUtil.getUid() + "&P="
				+ MemberUtil.getPeerId() + "&V="
				+ ConfigUtil.getVersion() + "&Q=" + qqNo
				+ "&E=" + qCoinNum;

		// The signature covers this exact body string, so changing the order U, P, V, Q, E or the
		// format of any value changes S. S itself is appended after signing.
		String md5 = MD5Utils.getSign(body);
		String url = HttpSetting.URL_EXCHANGE_COIN() + "?" + body + "&S=" + md5;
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
        		// errcode is kept here as a string, while the other requests in this package store
        		// a numeric errCode. A missing key makes the whole result null.
        		bd.putString("errcode", jsonContent.getString("errcode"));
        		bd.putString("errmsg", jsonContent.getString("errmsg"));
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        		bd = null;
        	}
        }
		return bd;
	}
}
