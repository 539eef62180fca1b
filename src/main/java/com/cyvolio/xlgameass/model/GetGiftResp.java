/*
 * Response with an error code, a message and a cdkey, all strings that start empty. The class
 * exposes only getters and toString.
 */
package com.cyvolio.xlgameass.model;

public class GetGiftResp {
	private String errcode = "";
	private String errmsg = "";
	private String cdkey = "";
	
	public String getErrcode(){
		return errcode;
	}
	
	public String getErrmsg(){
		return errmsg;
	}

	public String getCdkey(){
		return cdkey;
	}
	
	public String toString() {
		return "GetGiftResp [errcode=" + errcode + ", errmsg=" + errmsg + ", cdkey=" + cdkey + "]";
	}
}
