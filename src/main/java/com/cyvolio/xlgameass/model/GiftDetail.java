/*
 * Read-only record of one gift with seven string fields that start empty.
 */
package com.cyvolio.xlgameass.model;

public class GiftDetail {

	private String giftid = "";
	private String title = "";
	private String content = "";
	private String isget = "";
	private String amount = "";
	private String isover = "";
	private String cdkey = "";
	public String getCdkey(){
		return cdkey;
	}
	public String getIsover(){
		return isover;
	}
	
	public String getIsget(){
		return isget;
	}
	
	public String getAmount(){
		return amount;
	}
	
	public String getContent(){
		return content;
	}
	
	public String getTitle(){
		return title;
	}
	
	/**
	 * Returns the giftid field.
	 */
	public String getID(){
		return giftid;
	}
	
	
	/**
	 * Prints all seven fields in declaration order.
	 */
	public String toString() {
		return "GiftDetail [giftid=" + giftid + ", title=" + title + ", content=" + content + ", isget=" + isget + ", amount=" + amount
		+ ", isover=" + isover + ", cdkey=" + cdkey + "]";
	}
}
