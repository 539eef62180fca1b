/*
 * Holds one day's record of received gifts: a date string and the GiftInfo entries for that day.
 */
package com.cyvolio.xlgameass.logic;

import java.util.ArrayList;

public class GottenGiftRecord {
	
	private String date; // 年月日
	private ArrayList<GiftInfo> gottenGiftList; // 该日领取的礼物列表
	/**
	 * Leaves both fields null until the setters are called; the list is stored by reference, not
	 * copied.
	 */
	public GottenGiftRecord(){
		
	}
	public GottenGiftRecord(String date,ArrayList<GiftInfo> gottenGiftList){
		this.date = date;
		this.gottenGiftList = gottenGiftList;
		
	}
	public void  setDate(String date){
		this.date = date;
		
	}
	public String getDate(){
		return date;
	}
	public void  setGottenGiftList(ArrayList<GiftInfo> gottenGiftList){
		this.gottenGiftList = gottenGiftList;
	}
	
	public ArrayList<GiftInfo>  getGottenGiftList(){
		return gottenGiftList;
	}

}
