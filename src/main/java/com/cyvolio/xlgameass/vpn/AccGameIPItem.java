/*
 * Read-only holder for one address entry: IP, port and protocol type, each kept as a string.
 */
package com.cyvolio.xlgameass.vpn;

public class AccGameIPItem {

	private String ip;
	private String port;
	private String type;
	
	public String getGameIP()
	{
		return this.ip;
	}
	
	public String getGamePort()
	{
		return this.port;
	}
	
	public String getProType()
	{
		return this.type;
	}
}
