package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class QueryGameListResponse {
    private String       local_phoneno;
    private List<String> game_list;
    
    /**
     * Starts with an empty list so a caller can loop over getGame_list without a null check,
     * unless setGame_list was given null. local_phoneno stays null until set.
     */
    public QueryGameListResponse() {
        this.game_list = new ArrayList<String>();
    } // end of constructor.
    
    public void setLocal_phoneno(String localPhoneNo) {
        this.local_phoneno = localPhoneNo;
    } // end of setLocal_phoneno.
    
    public String getLocal_phoneno() {
        return local_phoneno;
    } // end of getLocal_phoneno.
    
    public void setGame_list(List<String> list) {
        this.game_list = list;
    } // end of setGame_list.
    
    public List<String> getGame_list() {
        return game_list;
    } // end of getGame_list.
    
} // end of el QueryGameListResponse.
