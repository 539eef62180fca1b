/*
 * Public-field holder for a shop reply: error fields, a gold coin balance, a flag string and the
 * goods list of GoldInfo items.
 */
package com.cyvolio.xlgameass.model;

import java.io.Serializable;
import java.util.List;

public class GoldShopResult {
	
	public String errcode;
	
	public String errmsg;
	
	public double goldcoin;
	
	public String exchange_verifyImg_turnOn;
	
	public List<GoldInfo> goods;
	
	public static class GoldInfo implements Serializable {
		public String id;
		
		public String icon;
		
		public String name;
		
		public String desc;
		
		public double coin;
		
		public int type;
		
		public String needaccount;
		
		public String accountdesc;
		
		public boolean needVerify;
		
		public int time;
		//额外
		public int amount;
		
		/**
		 * Set from the clock when the item object is constructed, so it records that moment in
		 * milliseconds.
		 */
		public long localTime = System.currentTimeMillis();
	}
}
