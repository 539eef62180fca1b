/*
 * Groups one game's strategy details with display and download data. The detail list starts empty
 * and can be replaced.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundStryInfo {
	private List<StryMoreDetail> strategys = new ArrayList<StryMoreDetail>();
	
	public String pkg;
	public String gurl;
	public List<String> curl;
	/**
	 * Package-private with no accessor, so only code in this package can read it.
	 */
	long size;
	
	
	public int nShowTitle = 0;
	
	public String gamename = "";
	public int totalnum = 0;
	public String iurl = "";
	
	public int getShowTitle()
	{
		return nShowTitle;
	}
	public void setShowTitle(int show){
		nShowTitle = show;
	}
	public String GetGamename()
	{
		return gamename;
	}
	public int GetTotalnum()
	{
		return totalnum;
	}
	public String GetIurl()
	{
		return iurl;
	}

	public List<StryMoreDetail> GetListStryMoreDetail()
	{
		return strategys;
	}
	public void SetListStryMoreDetail(List<StryMoreDetail> list)
	{
		strategys = list;
	}

	/**
	 * The first fields are joined without separators, so gamename "A", pkg "p" and totalnum 2
	 * print as "gamename = Apkgname = ptotalnum = 2...". Each detail is followed by a comma.
	 */
	public String toString() {
		String result = "gamename = " + gamename + "pkgname = " + pkg + "totalnum = " + totalnum + "iurl = " + iurl + ", gifts=[";
		for (int i = 0; i < strategys.size(); i++) {
			StryMoreDetail tmp = strategys.get(i);
			result += tmp.toString();
			result += ",";
		}
		result += "]";

		return result;

	}
}
