package com.cyvolio.xlgameass.logic;

import java.util.ArrayList;

/**
 * One day's Q-coin exchanges: a date string and that day's ExchangeInfo list.
 */
public class GoldCoinExchange {
	private String date;
	private ArrayList<ExchangeInfo> exchangeInfoList;

	public GoldCoinExchange() {
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setExchangeInfoList(ArrayList<ExchangeInfo> exchangeInfoList) {
		this.exchangeInfoList = exchangeInfoList;
	}

	public ArrayList<ExchangeInfo> getExchangeInfoList() {
		return exchangeInfoList;
	}
}
