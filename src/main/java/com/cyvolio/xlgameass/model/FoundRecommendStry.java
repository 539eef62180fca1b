/*
 * Public mutable record for one recommended strategy entry: text fields, praise markers as
 * strings, and game download data.
 */
package com.cyvolio.xlgameass.model;

import java.util.List;

public class FoundRecommendStry {
	public int id= 0;
	public String title = "";
	public String abst = "";
	public String pic = "";
	public String content = "";
	public String js = "";
	public String gamename = "";
	/**
	 * Counts and flags are kept as strings, both starting at "0".
	 */
	public String praise = "0";
	public String ispraise = "0";
	public String getIspraise()
	{
		return ispraise;
		
	}
	public String getPraise()
	{
		return praise;
	}
	public String getGamename()
	{
		return gamename;
	}
	public String getJs()
	{
		return js;
	}
	/**
	 * Returns the content field.
	 */
	public String getUrl()
	{
		return content;
	}
	public int getId()
	{
		return id;
	}
	public String getAbst()
	{
		return abst;
	}
	public String getTitle()
	{
		return title;
	}
	public String getPic()
	{
		return pic;
	}
	/**
	 * Leaves out praise, ispraise, gurl, icon, curl and size.
	 */
	public String toString() {
		String result = "id = " + id + ", " +
				"title = " + title + ", " +
				"js = " + js + ", " +
				"pkgname = " + pkg + ", " +
				"gamename = " + gamename + ", " +
				"url = " + content + ", " +
				"abst = " + abst + ", " +
				"pic = " + pic;
		return result;

	}

	/**
	 * These fields have no initializers, so the strings and list start null and size starts 0.
	 */
	public String pkg;
	public String gurl;
	public String icon;
	public List<String> curl;
	public long size;
	
}
