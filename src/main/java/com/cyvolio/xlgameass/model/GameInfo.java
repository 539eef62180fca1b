/*
 * Public mutable game record with no initializers, so the strings and list start null and size and
 * isrecommend start 0.
 */
package com.cyvolio.xlgameass.model;

import java.util.List;

public class GameInfo {
	public String pkg;
	public String gurl;
	public String vcode;
	public long size;
	public List<String> curl;
	public String name;
	public String iurl;

	public int isrecommend;
}
