/*
 * Body of the game-address report: CollectGameIP sets the package name and adds one GameIPDetail
 * per collected address. Gson then writes the fields under their own names, packagename and
 * ip_list.
 */
package com.cyvolio.xlgameass.vpn;

import java.util.ArrayList;
import java.util.List;

public class ReportGameIPsReq {
    private String packagename;
    private List<GameIPDetail> ip_list;
    
    public ReportGameIPsReq()
    {
   	  // Starts empty, so a report with no added entries still serializes an empty list rather than
   	  // null.
   	  ip_list = new ArrayList<GameIPDetail>();
    }
    
    public void setPackageName(String pkgName)
    {
    	packagename = pkgName;
    }
    
    public void ClearIPList()
    {
    	// Lets a caller reuse one request by emptying its list; the package name is kept.
    	ip_list.clear();
    }
    
    public void AddGameIP(GameIPDetail gameip)
    {
    	ip_list.add(gameip);
    }
}
