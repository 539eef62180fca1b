/*
 * Response holding an error code, an error message and a list of gifts, all public and mutable.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class FoundRecommendList {
	public List<GiftInfo> gifts = new ArrayList<GiftInfo>();
	public int errcode = 0;
	public String errmsg = "";
	
	public int getErrcode() {
		return errcode;
	}
	
	public String getErrmsg() {
		return errmsg;
	}
	
	public List<GiftInfo> getGifts() {
		return gifts;
	}
	/**
	 * Gifts are appended back to back with no separator. A null gifts list makes this throw.
	 */
	public String toString() {
		String result = "errcod = " + errcode + ", " +
				"errmsg = " + errmsg + ", " + "gifts[";
		
		
		for (int i = 0; i < gifts.size(); i++) {
			GiftInfo tmp = gifts.get(i);
			result += tmp.toString();
		}
		result += "]";
		return result;
	}
}
