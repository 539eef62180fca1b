/*
 * Holds a strategy reply: a total, the game name, category tags and strategy entries, with both
 * lists empty by default. The static helpers keep only the tags that at least one strategy lists
 * among its categories.
 */
package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class QueryStryDetailResponse {
    private String               errcode;
    private String               errmsg;
    private int                  total = 0;
    private String               gamename;
    private List<StryTag> categorylist;
    private List<StryMoreDetail> strategys;
    
    public QueryStryDetailResponse() {
    	categorylist = new ArrayList<StryTag>();
        strategys = new ArrayList<StryMoreDetail>();
    } // end of constructor.
    
    public int getTotal() {
    	return total;
    } // end of getTotal.
    
    public String getGamename() {
        return gamename;
    } // end of getGamename.
    
    public List<StryMoreDetail> getStategys() {
        return strategys;
    } // end of getStategys.
    
    public void setStategys(List<StryMoreDetail> strays) {
    	this.strategys = strays;
    } // end of setStategys.
    
    public List<StryTag> getCategorylist() {
    	return this.categorylist;
    } // end of getCategorylist.
    
    public void setCategorylist(List<StryTag> categorylist) {
    	this.categorylist = categorylist;
    } // end of setCategorylist.
    
    // 根据攻略列表过滤无效类型.
    public static ArrayList<StryTag> getValidTagList(List<StryTag> categorylist, List<StryMoreDetail> strategys) {    	
    	// Keeps the input order. With tags of types A and B and a single strategy listing category
    	// A, the result holds just the A tag; an empty strategy list gives an empty result.
    	ArrayList<StryTag> validList = new ArrayList<StryTag>();
    	int i;
    	StryTag st;
    	String tagId;
    	boolean valid;
    	
    	for(i = 0; i < categorylist.size(); ++i) {
    		st = categorylist.get(i);
    		tagId = st.getType();
    		valid = isTagValid(tagId, strategys);
    		if(valid == true) {
    			validList.add(st);
    		}
    	} // end of for.
    	
    	return validList;
    } // end of getValidTagList.
    
    /**
     * Linear scan that stops at the first strategy whose category list contains id, and returns
     * false when strategys is empty. It runs once per tag, so the work grows with tags times
     * strategies.
     */
    public static boolean isTagValid(String id, List<StryMoreDetail> strategys) {
    	boolean      bFlag   = false;
    	List<String> c;
    	StryMoreDetail d;
    	int          i;
    	
    	for (i = 0; i < strategys.size(); ++i) {
    		d = strategys.get(i);
    		c = d.getCategory();
			if (c.contains(id)) {
				bFlag = true;
				break;
			}
    	} // end of for.
    	
    	return bFlag;
    } // end of isTagValid.
} // end of QueryStryDetailResponse.
