/*
 * Record of one gift with game, icon, time-window and claim fields. Most are read-only strings
 * that start empty.
 */
package com.cyvolio.xlgameass.model;

public class GiftInfo {
	private String giftid = "";
	private String title = "";
	private String pic = "";
	private String gamename = "";
	private String icon = "";
	/**
	 * Has no initializer, unlike the other fields, so it stays null until setPkg is called.
	 */
	private String pkg;
	private String content = "";
	
	private String isget = "";
	private String amount = "";
	private String isover = "";
	private String cdkey = "";
	
	private String endtime = "";
	private String begintime = "";
	private String rule = "";
	private String hasget = "";
	public String getGamename(){
		return gamename;
	}
	
	public String getIcon(){
		return icon;
	}
	
	public String getPic(){
		return pic;
	}
	
	public String getHasget(){
		return hasget;
	}
	
	
	public String getBegintime(){
		return begintime;
	}
	
	public String getEndtime(){
		return endtime;
	}
	
	public String getRule(){
		return rule;
	}
	
	public String getCdkey(){
		return cdkey;
	}
	public void setCdkey(String cdkey){
		this.cdkey = cdkey;
	}
	public String getIsover(){
		return isover;
	}
	
	public String getIsget(){
		return isget;
	}
	/**
	 * One of the few setters, with setCdkey and setPkg; the other fields can only be read.
	 */
	public void setIsget(String get){
		this.isget = get;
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
	 * Prints all fifteen fields, with pkg labelled as "pkgname".
	 */
	public String toString() {
		return "GiftDetail [giftid=" + giftid + ", title=" + title + ", pkgname=" + pkg+ ", content=" + content + ", isget=" + isget + ", amount=" + amount
		+ ", gamename=" + gamename + ", icon=" + icon + ", isover=" + isover + ", pic =" + pic + ", cdkey=" + cdkey
				+ ", rule=" + rule + ", begintime=" + begintime+ ", endtime=" + endtime+ ", hasget=" + hasget + "]";
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
}
