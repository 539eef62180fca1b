/*
 * Public-field holder for one exchange reply, with error fields, the cdkey, a coin amount, expiry
 * and success text.
 */
package com.cyvolio.xlgameass.model;

public class GoldExchangeResult {
	
	public String errcode;
	
	public String errmsg;
	
	public String cdkey;
	
	public double coin;
	
	public String expire;
	
	public String id;
	
	public String successmessage;
}
