package com.cyvolio.xlgameass.model;

/**
 * The answer to a Q-coin exchange (URL_EXCHANGE_COIN), read by Gson.
 */
public class ExchangeQcoinResponse {
	private String errcode;
	private String errmsg;

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
