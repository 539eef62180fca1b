/*
 * Backend contract that Log forwards to: five level methods, plus setDebug receiving
 * Log.setDebug's switches.
 */
package com.cyvolio.xlgameass.utils;

public interface LogImpl {
	public void d(String tag, String msg);
	
	public void i(String tag, String msg);

	public void w(String tag, String msg);

	public void e(String tag, String msg);

	public void v(String tag, String msg);
	
	public void setDebug(boolean debug, boolean consolse, boolean write);
}
