/*
 * Holds an error code, an error message and a list of AccGameIPInfo; only the list has a getter,
 * and it starts empty rather than null.
 */
package com.cyvolio.xlgameass.vpn;

import java.util.ArrayList;
import java.util.List;

public class AccGameIPsResponse {
    private String errcode;
    private String errmsg;
    private List<AccGameIPInfo> iplist;
    
    public AccGameIPsResponse()
    {
    	this.iplist = new ArrayList<AccGameIPInfo>();
    }
    
    public List<AccGameIPInfo> getAccGameIPs()
    {
    	return this.iplist;
    }
}
