/*
 * Holds a task's fields as given; the constructor takes the name before the path, while
 * createP2spTask passes the path first.
 */
package com.cyvolio.downloadlib.parameter;

/**
 * A plain HTTP task: the url downloaded into mFilePath/mFileName.
 */
public class P2spTaskParam {
	public String mFileName;
	public String mFilePath;
	public String mUrl;
	public String mRefUrl;
	public String mCookie;
	public String mUserData;
	public String mReserved;
	public int mCreateMode;
	public int mSeqId;

	/**
	 * Nothing is checked here; a null string reaches the engine with length 0.
	 */
	public P2spTaskParam(String fileName, String filePath, String url, String refUrl, String cookie,
			String userData, String reserved, int createMode, int seqId) {
		mFileName = fileName;
		mFilePath = filePath;
		mUrl = url;
		mRefUrl = refUrl;
		mCookie = cookie;
		mUserData = userData;
		mReserved = reserved;
		mCreateMode = createMode;
		mSeqId = seqId;
	}
}
