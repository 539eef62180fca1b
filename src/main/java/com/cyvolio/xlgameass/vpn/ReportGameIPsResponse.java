/*
 * Holds an error code and message, read through two getters.
 */
package com.cyvolio.xlgameass.vpn;

public class ReportGameIPsResponse {

	public String getErrcode() {
		return errcode;
	}
	public String getErrMsg() {
		return errmsg;
	}
	private String errcode;
	private String errmsg;
}
