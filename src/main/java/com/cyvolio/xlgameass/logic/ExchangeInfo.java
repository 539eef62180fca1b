/*
 * Holds a count together with a QQ string. The defaults are 0 and "", so a default instance never
 * returns null.
 */
package com.cyvolio.xlgameass.logic;

public class ExchangeInfo {
	private int 	num = 0;
	private String 	qq = "";
	
	public ExchangeInfo(){
	}
	
	public ExchangeInfo(int num, String qq){
		this.num = num;
		this.qq = qq;
	}
	
	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
	
	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getQQ() {
		return qq;
	}
}
