/*
 * Wraps a list of package names; the getter returns the live list, so callers fill it in place.
 */
package com.cyvolio.xlgameass.vpn;

import java.util.ArrayList;
import java.util.List;

public class AccGameIPsReq {
    private List<String> game_list;
    public AccGameIPsReq()
    {
    	game_list = new ArrayList<String>();
    }
    
    public List<String> getPkgNameList()
    {
    	return this.game_list;
    }
}
