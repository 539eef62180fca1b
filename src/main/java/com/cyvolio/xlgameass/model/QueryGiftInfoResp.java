package com.cyvolio.xlgameass.model;

/**
 * The answer to a gift detail query (URL_GIFT_DETAIL); callers read only its error text.
 */
public class QueryGiftInfoResp {
	private String errmsg = "";

	public String getErrmsg() {
		return errmsg;
	}
}
