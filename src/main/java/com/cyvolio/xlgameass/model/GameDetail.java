/*
 * Mutable description of one game, with text fields for package, name, URLs, version, size, time,
 * strategy, gift and a main IP. It also holds a list of strings and a recommend flag.
 */
package com.cyvolio.xlgameass.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class GameDetail {
	
	
	public String pkg = "";
	public String name = "";
	public String gurl = "";
	public String iurl = "";
	public String vname = "";
	public String vcode = "";
	public String size = "";
	public String time = "";
	public String strategy = "";
	public String gift = "";
	public String mainip;
	/**
	 * Starts at 0 and is set only through setIsrecommend or directly.
	 */
	public int isrecommend;
	
	
	/**
	 * Neither constructor sets this, so it stays an empty list until replaced.
	 */
	public List<String> curl = new ArrayList<String>();
	/**
	 * Sets every text field to "", including mainip, which otherwise would start null.
	 */
	public GameDetail(){
		pkg = "";
		name = "";
		gurl = "";
		iurl = "";
		vname = "";
		vcode = "";
		size = "";
		time = "";
		strategy = "";
		gift = "";
		mainip = "";
	}
	/**
	 * Parameter names differ from the fields they fill: strCount goes to name, strDesc to time,
	 * iconUrl to iurl, downLoadUrl to gurl and stry to strategy. curl and isrecommend keep their
	 * defaults.
	 */
	public GameDetail(String pkgName, String vcode,
			String iconUrl, String downLoadUrl,
			String strDesc, String strApkSize,
			String strCount,String gift, String stry,
			String vname, String mainip){
		this.pkg = pkgName;
		this.name = strCount;
		this.gurl = downLoadUrl;
		this.iurl = iconUrl;
		this.vname = vname;
		this.vcode = vcode;
		this.size = strApkSize;
		this.time = strDesc;
		this.strategy = stry;
		this.gift = gift;
		this.mainip = mainip;
	}
	
	public void setMianIP(String strmainip){
		this.mainip = strmainip;
	}
	public String getMianIP(){
		return mainip;
	}
	
	public void setStry(String strategy){
		this.strategy = strategy;
	}
	public String getStry(){
		return strategy;
	}
	
	public void setGift(String gift){
		this.gift = gift;
	}
	public String getGift(){
		return gift;
	}
	
	public void setIcon(Drawable draw){
	}
	public Drawable getIcon(){
		return null;
	}
	
	public void setPkg(String pkg){
		this.pkg = pkg;
	}
	public String getPkg(){
		return pkg;
	}
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	
	public void setGurl(String gurl){
		this.gurl = gurl;
	}
	public String getGurl(){
		return gurl;
	}
	
	public void setIurl(String iurl){
		this.iurl = iurl;
	}
	public String getIurl(){
		return iurl;
	}
	
	public void setVname(String vname){
		this.vname = vname;
	}
	public String getVname(){
		return vname;
	}
	
	public void setVcode(String vcode){
		this.vcode = vcode;
	}
	public String getVcode(){
		return vcode;
	}
	
	public void setSize(String size){
		this.size = size;
	}
	public String getSize(){
		return size;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	public String getTime(){
		return time;
	}
	
	/**
	 * Prints every text field but omits curl and isrecommend.
	 */
	public String toString() {
		return "GameDetail [pkg=" + pkg + ", name=" + name + ", gurl=" + gurl + ", iurl=" + iurl + ", vname=" + vname
				+ ", vcode=" + vcode + ", size=" + size + ", time=" + time + ", gift=" + gift + ", strategy=" + strategy
				+ ",mainip=" + mainip+ "]";
	}
	public List<String> getCurl(){
		return curl;
	}
	/**
	 * Stores the given reference. Passing null makes getCurl return null.
	 */
	public void setCurl(List<String> curl){
		this.curl = curl;
	}
	
	public int getIsrecommend() {
		return isrecommend;
	}
	
	public void setIsrecommend(int isrecommend) {
		this.isrecommend = isrecommend;
	}
}
