/*
 * Recommended-game list with a total count.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundRecmdGameList {
	/**
	 * Not set by this class; it stays 0 unless assigned directly.
	 */
	public int total = 0;
	public List<RecmdGInfo> game_list = new ArrayList<RecmdGInfo>();
	
	public int getTotal()
	{
		return total;
	}
	public List<RecmdGInfo> getGamelist()
	{
		return game_list;
	}
	public void setGamelist(List<RecmdGInfo> glist)
	{
		game_list = glist;
	}
	
	/**
	 * Entries are joined with no separator.
	 */
	public String toString() {
		String result = "total = " + total + ", " + "game_list[";
		
		for (int i = 0; i < game_list.size(); i++) {
			RecmdGInfo tmp = game_list.get(i);
			result += tmp.toString();
		}
		
		result += "]";

		return result;

	}
	/**
	 * Returns a new empty RecmdGInfo each call; it is not added to game_list.
	 */
	public RecmdGInfo getNewCmdlist()
	{
		return new RecmdGInfo();
	}
}
