/*
 * Fetches the check-in calendar and turns the JSON reply into a Bundle. The request type comes
 * from the caller's Bundle under "Type" and is sent as T. A successful parse always fills errCode,
 * errMsg and curDate. Only when errcode is "0" is the record array read into a list of
 * ChkinCoinInfo, stored under "record".
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.ChkinCoinInfo;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到日历
 */
public class ReqChkinRecord extends RequestBase {
	private static final String TAG = "ReqChkinRecord";
	public ReqChkinRecord(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		String url = "";
		url = HttpSetting.URL_CHKIN_RECORD();
		// bundle.getInt returns 0 when "Type" is absent, so the URL then ends in "&T=0".
		url = url + "&T=" + bundle.getInt("Type");
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Log.i(TAG, "ReqChkinRecordparasePacket entering...");
		Bundle bd = null;

		if (jsonContent == null) {
			return null;
		}
        else{
        	 bd = new Bundle();  
        	try {

        		String errorCode = jsonContent.getString("errcode");
        		String errMsg = jsonContent.getString("errmsg");

        	    String curDate = jsonContent.getString("s_date");
 
        		// Integer.valueOf throws on a non-numeric errcode, and the catch below turns that
        		// into a null result.
        		bd.putInt("errCode", Integer.valueOf(errorCode));
        		bd.putString("errMsg", errMsg);
        		bd.putString("curDate", curDate);
        		
        		// A non-zero code returns early, so "record" is absent from the Bundle and callers
        		// must check errCode before reading it.
        		if (!errorCode.equals("0")) {
        			return bd;
        		}

        		ArrayList<ChkinCoinInfo> chkinList = new ArrayList<ChkinCoinInfo>();

        		JSONObject jo = null;
        		JSONArray jaDatas = null;

        		jaDatas = jsonContent.getJSONArray("record");
        		
        		Log.i(TAG, "ReqChkinRecordchkin_list size=" + jaDatas.length());
        		for (int i = 0; i < jaDatas.length(); i++) {
        			jo = jaDatas.getJSONObject(i);

        			ChkinCoinInfo chkin = new ChkinCoinInfo();
        			chkin.setDate(jo.getString("date"));
        			chkin.setCoinNum(jo.getDouble("coin"));
        			
        			chkinList.add(chkin);
        		}
        		
        		Log.i(TAG, "ReqChkinRecordchkin_record size=" + chkinList.size());
        		// ArrayList is Serializable, so the list fits in the Bundle. An empty record array
        		// stores an empty list, not null.
        		bd.putSerializable("record", chkinList);
        	}
        	catch (Exception e) {
        		Log.i(TAG, "ReqChkinRecorderror");
        		e.printStackTrace();
        		// A missing key or a bad value anywhere discards the partial Bundle and returns
        		// null, the same as a null jsonContent.
        		bd = null;
        	}
        }
		return bd;
	}
}
