/*
 * Dated page of per-game strategy groups with a total count.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundStryList {
	private String date = "";
	private List<FoundStryInfo> strategy_list = new ArrayList<FoundStryInfo>();
	/**
	 * Defaults to 1, not 0, until setTotal is called.
	 */
	private int total = 1;
	public int getTotal() { return total; }
	public void setTotal(int t) { this.total = t; }
	
	
	public String getDate(){ return date; }
	public void setDate(String d){date = d;}
	
	public List<FoundStryInfo> getStrategy_list(){ return strategy_list; }
	/**
	 * Stores the reference as given. Passing null makes toString throw.
	 */
	public void setStrategy_list(List<FoundStryInfo> strylist){ strategy_list = strylist; }

	/**
	 * Appends each group's text back to back, with no separator.
	 */
	public String toString() {
		String result = "date = " + date + ", " + "strategy_list = [";
		for (int i = 0; i < strategy_list.size(); i++) {
			FoundStryInfo tmp = strategy_list.get(i);
			result += tmp.toString();
		}
		result += "]";
		return result;
	}
}
