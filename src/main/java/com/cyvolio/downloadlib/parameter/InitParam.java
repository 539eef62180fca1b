package com.cyvolio.downloadlib.parameter;

/**
 * What the download engine is initialized with (see XLDownloadManager.init).
 */
public class InitParam {
	public String mAppKey;
	public String mAppName;
	public String mAppVersion;
	public String mPartnerId;
	public String mGuid;
	public String mStatSavePath;
	public String mStatCfgSavePath;
	public int mNetType;
}
