/*
 * Holds one package's address data: a package name, a counter, a list of AccGameIPItem entries and
 * a list of blacklisted strings. The constructor makes both lists empty and the counter zero, and
 * the getters hand out the live lists, so entries a caller adds show up in later toString output.
 */
package com.cyvolio.xlgameass.vpn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccGameIPInfo {

	 private String pkgname;
	 private int   totalacc;
	 private List<AccGameIPItem> list ;
	 private List<String> blacklist ;
	 
	 public AccGameIPInfo()
	 {
		 list = new ArrayList<AccGameIPItem>();
		 blacklist = new ArrayList<String>();
		 totalacc = 0; 
	 }
	 
	 public String getPkgName()
	 {
		 return this.pkgname;
	 }
	 
	 public int getTotalAcc()
	 {
		 return this.totalacc;
	 }
	 
	 public List<AccGameIPItem> getGameLsit()
	 {
		 return this.list;
	 }
	 
	 public List<String> getGameBlackLsit()
	 {
		 return this.blacklist;
	 }
	 
	 @Override
	 public String toString()
	 {
		 String outString;
		 // Prints one header line, then one CRLF-ended line per item; the blacklist shows only as
		 // its size.
		 outString = "strPkgName:" + pkgname + ", totalacc=" + totalacc + ", blacklist size=" + blacklist.size() + "\r\n"; 
		 Iterator<AccGameIPItem> it = list.iterator();	
		 AccGameIPItem item;
	     while(it.hasNext())
	     {	     
	         item = it.next();
	         outString += " item IP:" + item.getGameIP() + ",port:" + item.getGamePort() + ",type:" + item.getProType() + "\r\n";
	     }     
		 return outString;
	 }
}
