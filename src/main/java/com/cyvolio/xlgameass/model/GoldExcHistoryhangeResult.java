/*
 * Plain public-field holder for an exchange history reply: an error code, a list of days that each
 * group their income entries, and a list of detail text tagged with an int type.
 */
package com.cyvolio.xlgameass.model;

import java.util.List;

public class GoldExcHistoryhangeResult {
	
	public String errcode;
	
	public List<IncomeOneDay> income_list;
	
	public List<TypeDetail> type_detail;
	
	public static class IncomeInfo{
		
		public int num;
		
		public String account;
		
		public String cdkey;
		
		public String endtime;
		
		public String isend;
		
		public int type;
	}
	
	public static class IncomeOneDay{
		public String date;
		
		public List<IncomeInfo> income_info;
	}
	
	public static class TypeDetail{
		public String detail;
		
		public int type;
	}
}
