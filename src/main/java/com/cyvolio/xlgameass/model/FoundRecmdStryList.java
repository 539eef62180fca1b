/*
 * Response holding an error code, an error message and a list of recommended strategies, all
 * public and mutable.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundRecmdStryList {
	public List<FoundRecommendStry> strategys = new ArrayList<FoundRecommendStry>();
	public int errcode = 0;
	public String errmsg = "";
	
	public int getErrcode() {
		return errcode;
	}
	
	public String getErrmsg() {
		return errmsg;
	}
	
	public List<FoundRecommendStry> getStrategys() {
		return strategys;
	}
	/**
	 * Entries follow one another with no separator. A null strategys list makes this throw.
	 */
	public String toString() {
		String result = "errcod = " + errcode + ", " +
				"errmsg = " + errmsg + ", " + "strategys[";
		
		
		for (int i = 0; i < strategys.size(); i++) {
			FoundRecommendStry tmp = strategys.get(i);
			result += tmp.toString();
		}
		result += "]";
		return result;
	}
}
