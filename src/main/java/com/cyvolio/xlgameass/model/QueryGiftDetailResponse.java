package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class QueryGiftDetailResponse {
    private String         gamename;
    /**
     * Defaults to 1, not 0, when never set.
     */
    private int total = 1;
    private List<GiftInfo> gifts;
    
    /**
     * gifts starts empty, so getGiftDetail is non-null unless setGiftDetail was given null.
     * gamename has no setter and stays null unless assigned some other way.
     */
    public QueryGiftDetailResponse() {
        this.gifts = new ArrayList<GiftInfo>();
    } // end of constructor.

    public int getTotal() {
    	return total;
    } // end of getTotal.
    
    public void setTotal(int t) {
    	this.total = t;
    } // end of setTotal.
    
    public String getGamename() {
        return gamename;
    } // end of getGamename.
    
    public List<GiftInfo> getGiftDetail() {
        return gifts;
    } // end of getGiftDetail.
    
    public void setGiftDetail(List<GiftInfo> giftsSet) {
    	this.gifts = giftsSet;
    } // end of setGiftDetail.
    
} // end of QueryGiftDetailResponse.
