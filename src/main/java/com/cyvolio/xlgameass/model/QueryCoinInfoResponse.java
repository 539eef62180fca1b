package com.cyvolio.xlgameass.model;

/**
 * The balance part of URL_QUERY_COIN_INFO's answer, read by Gson. goldcoin may have a fraction
 * ("12.5"), so it is read as a double and handed out whole.
 */
public class QueryCoinInfoResponse {
	private String errcode;
	private double goldcoin;
	private int qcoin;

	public String getErrcode() {
		return errcode;
	}

	public int getGoldCoin() {
		return (int) goldcoin;
	}

	public int getQcoin() {
		return qcoin;
	}
}
