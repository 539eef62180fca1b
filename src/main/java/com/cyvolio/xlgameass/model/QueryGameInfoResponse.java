package com.cyvolio.xlgameass.model;

import java.util.ArrayList;
import java.util.List;

public class QueryGameInfoResponse {
    private String           local_phoneno;
    private List<GameDetail> game_list;
    
    /**
     * Starts with an empty list so a caller can loop over getGame_list without a null check,
     * unless setGame_list was given null. local_phoneno stays null until set.
     */
    public QueryGameInfoResponse() {
        this.game_list = new ArrayList<GameDetail>();
    } // end of constructor.
    
    public void setLocal_phoneno(String localPhoneNo) {
        this.local_phoneno = localPhoneNo;
    } // end of setLocal_phoneno.
    
    public String getLocal_phoneno() {
        return local_phoneno;
    } // end of getLocal_phoneno.
    
    public void setGame_list(List<GameDetail> game_list) {
        this.game_list = game_list;
    } // end of setGame_list.
    
    public List<GameDetail> getGame_list() {
        return game_list;
    } // end of getGame_list.
} // end of QueryGameInfoResponse.
