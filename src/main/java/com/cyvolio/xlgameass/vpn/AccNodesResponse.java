/*
 * Carries a node-list reply: error code, message, key, timestamp and a list of AccNodeItem. The
 * list is created empty and returned live, so callers edit it in place. Only the key and timestamp
 * have setters, and errmsg has no accessor.
 */
package com.cyvolio.xlgameass.vpn;

import java.util.ArrayList;
import java.util.List;

public class AccNodesResponse {
    private String acckey;
    private String timestamp;
    private String errcode;
    private String errmsg;
    
    
    private List<AccNodeItem> nodelist;
    
    public AccNodesResponse()
    {
    	this.nodelist = new ArrayList<AccNodeItem>();
    }
    
    public String errCode()
    {
    	return this.errcode;
    }
    
    public List<AccNodeItem> getAccNodes()
    {
    	return this.nodelist;
    }
    
    public String getAccKey()
    {
    	return this.acckey;
    }
    
    public String getTimestamp()
    {
    	return this.timestamp;
    }
    
    public void setAcckey(String acckey)
    {
    	this.acckey = acckey;
    }
    
    public void setTimestamp(String timestamp)
    {
    	this.timestamp = timestamp;
    }
}
