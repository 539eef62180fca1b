/*
 * Holds one game's gift list with its name, package, counts, icon URL and picture. The list starts
 * empty and can be replaced wholesale.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundGameGiftInfo {
	private List<GiftInfo> gifts = new ArrayList<GiftInfo>();
	
	public String pkg;

	public int nShowTitle = 0;
	
	public String gamename = "";
	public int totalnum = 0;
	public int amount = 0;
	public String iurl = "";
	public String pic = "";
	public int GetShowTitle()
	{
		return nShowTitle;
	}
	public String GetGamename()
	{
		return gamename;
	}
	/**
	 * Returns amount; the totalnum field is not read here.
	 */
	public int GetTotalnum()
	{
		return amount;
	}
	public String GetIurl()
	{
		return iurl;
	}

	public List<GiftInfo> GetListGiftInfo()
	{
		return gifts;
	}
	/**
	 * Stores the given reference. A null list makes toString throw.
	 */
	public void SetListGiftInfo(List<GiftInfo> info)
	{
		gifts = info;
	}

	/**
	 * Each gift is followed by a comma, so two gifts print as "[g1,g2,]".
	 */
	public String toString() {
		String result = "gamename = " + gamename + "pkgname = " + pkg + ", " +
				"amount = " + amount + ", " +
				"iurl = " + iurl + ", gifts=[";
		for (int i = 0; i < gifts.size(); i++) {
			GiftInfo tmp = gifts.get(i);
			result += tmp.toString();
			result += ",";
		}
		result += "]";

		return result;

	}


}
