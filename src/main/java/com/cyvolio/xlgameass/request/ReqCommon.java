/*
 * A generic request whose URL and POST body come from the caller through setUrl and
 * setPostcontent. Both start as empty strings, so they must be set before the request runs. When a
 * parsed reply exists, the raw response text is handed back in a Bundle under "json".
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

import com.cyvolio.xlgameass.utils.Log;

import org.json.JSONObject;

/**
 * object是json格式
 */
public class ReqCommon extends RequestBase {

	public static final String TAG = "ReqCommon";
	private String m_strUrl = "";
	private String m_strPost = "";
	public ReqCommon(boolean isPost, Bundle bundle,
			OnRequestResponse onRsp) {
		super(isPost, bundle, onRsp);
	}
	public void setPostcontent(String strPost) {
		m_strPost =  strPost;
	}
	public void setUrl(String strUrl) {
		m_strUrl = strUrl;
	}
	@Override
	protected String getPostEntityString() {
		super.getPostEntityString();
		Log.i(TAG, "getPostEntityString ~~ post is " + m_strPost);
		return m_strPost;
	}
	@Override
	protected String getUrl(Bundle bundle) {
		String url = m_strUrl;
		return url;
	}

	@Override
	protected Object parasePacket(JSONObject jsonContent, String rsp) {
		super.parasePacket(jsonContent, rsp);
		Log.i(TAG, "ReqCommon url is " + m_strUrl);
		Bundle bd = null;

	    if (jsonContent == null) {
	    	return null;
	    }
	    else{
	    	bd = new Bundle();
	    	// The raw rsp text is stored, not jsonContent serialised again, so callers get the
	    	// reply exactly as received. A null jsonContent still returns null before this point.
	    	String jsonString = rsp;
	    	
			try {
				bd.putString("json", jsonString);
			} catch (Exception e) {
				Log.i(TAG, "ReqCommonerror");
				e.printStackTrace();
				bd = null;
			}
	    }
		return bd;
	}
}
