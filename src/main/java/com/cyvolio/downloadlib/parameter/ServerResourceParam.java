package com.cyvolio.downloadlib.parameter;

/**
 * Another address (a mirror) that a running task may load the same file from.
 */
public class ServerResourceParam {
	public String mUrl;
	public String mRefUrl = "";
	public String mCookie = "";
	public int mStrategy;
	public int mResType;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setStrategy(int strategy) {
		mStrategy = strategy;
	}

	public void setRestype(int resType) {
		mResType = resType;
	}
}
