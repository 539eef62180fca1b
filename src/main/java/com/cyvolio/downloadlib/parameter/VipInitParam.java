package com.cyvolio.downloadlib.parameter;

/**
 * What the high-speed channel is initialized with.
 */
public class VipInitParam {
	public String mThunderVersion;
	public String mPartnerId;
	public String mPeerId;
	public String mUserToken;
}
