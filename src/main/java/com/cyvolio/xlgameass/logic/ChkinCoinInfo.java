/*
 * Holds a date string together with a coin amount; the amount is 0 when the object is built with
 * the no-argument constructor.
 */
package com.cyvolio.xlgameass.logic;

public class ChkinCoinInfo {
	private String date;
	private double coinNum = 0;
	
	public ChkinCoinInfo(){
	}
	
	public ChkinCoinInfo(String date, double num){
		this.date = date;
		this.coinNum = num;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}
	
	public void setCoinNum(double num) {
		this.coinNum = num;
	}

	public double getCoinNum() {
		return coinNum;
	}
}
