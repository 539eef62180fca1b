/*
 * Holds one day's gold-coin income: a date string and the IncomeInfo entries for that day.
 */
package com.cyvolio.xlgameass.logic;

import java.util.ArrayList;

public class GoldCoinIncome {
	
	private String date; // 年月日
	private ArrayList<IncomeInfo> incomeInfoList; // 该日金币收益列表
	/**
	 * Leaves both fields null until the setters are called; the list is stored by reference, not
	 * copied.
	 */
	public GoldCoinIncome(){
		
	}
	public GoldCoinIncome(String date,ArrayList<IncomeInfo> incomeInfoList){
		this.date = date;
		this.incomeInfoList = incomeInfoList;
		
	}
	public void  setDate(String date){
		this.date = date;
		
	}
	public String getDate(){
		return date;
	}
	public void  setIncomeInfoList(ArrayList<IncomeInfo> incomeInfoList){
		this.incomeInfoList = incomeInfoList;
	}
	
	public ArrayList<IncomeInfo>  getIncomeInfoList(){
		return incomeInfoList;
	}

}
