/*
 * Holds one node's IP, load string and delay in milliseconds; AsyncNodescan overwrites the default
 * 0 with -1, then with a measured connect time.
 */
package com.cyvolio.xlgameass.vpn;

public class AccNodeItem {

	private String ip;
	private String load;
	private int nodeDalay;
	
	public AccNodeItem()
	{
		nodeDalay = 0;
	}
	
	public String getNodeIP()
	{
		return this.ip;
	}
	
	public String getNodeLoad()
	{
		return this.load;
	}
	
	public int getNodeDelay()
	{
		return this.nodeDalay;
	}
	
	public void setNodeDelay(int delay)
	{
		nodeDalay = delay;
	}
	
}
