/*
 * Dated page of per-game gift groups with a total count.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundGiftList {
	
	private String date = "";
	private List<FoundGameGiftInfo> gift_list = new ArrayList<FoundGameGiftInfo>();
	/**
	 * Defaults to 1, not 0, until setTotal is called.
	 */
	private int total = 1;
	public int getTotal() { return total; }
	public void setTotal(int t) { this.total = t; }
	
	
	public String getDate(){ return date; }
	public void setDate(String d){date = d;}
	
	public List<FoundGameGiftInfo> getGift_list(){ return gift_list; }
	/**
	 * Stores the reference as given. Passing null makes toString throw.
	 */
	public void setGift_list(List<FoundGameGiftInfo> info){ gift_list = info; }

	/**
	 * Appends each group's own text back to back, with no separator between entries.
	 */
	public String toString() {
		String result = "date = " + date + ", " + "gift_list = [";
		for (int i = 0; i < gift_list.size(); i++) {
			FoundGameGiftInfo tmp = gift_list.get(i);
			result += tmp.toString();
		}
		result += "]";
		return result;
	}

	
	
	
	
}
