package com.cyvolio.common.stat;

import android.content.Context;
import android.os.SystemClock;

import com.cyvolio.common.base.XLLog;
import com.cyvolio.common.member.XLMemStatItem;
import com.cyvolio.common.member.XLUserUtil;

/**
 * Statistics of the user SDK's requests: each registered request is timed from registerStatReq to
 * its answer, and the result is written to the log with the client's identity.
 */
public class XLStatUtil {
	private static final String TAG = "XLStatUtil";
	private static final XLStatUtil s_instance = new XLStatUtil();

	private boolean mInit;
	private int mBusinessType;
	private String mClientVersion;
	private String mSdkVersion;
	private String mPeerid;

	public static XLStatUtil getInstance() {
		return s_instance;
	}

	public void init(Context context, int businessType, String clientVersion, String sdkVersion, String peerid) {
		mInit = true;
		mBusinessType = businessType;
		mClientVersion = clientVersion;
		mSdkVersion = sdkVersion;
		mPeerid = peerid;
	}

	public void uninit() {
		mInit = false;
	}

	public void registerStatReq(int cookie) {
		if (mInit) {
			XLUserUtil.getInstance().addStatItem(cookie, new XLMemStatItem());
		}
	}

	/** Ends the statistics of one registered request; unregistered cookies are ignored. */
	public void reportResult(int cookie, String event, int errorCode) {
		XLUserUtil util = XLUserUtil.getInstance();
		XLMemStatItem item = util.findStatItem(cookie);
		if (item == null) {
			return;
		}
		util.removeStatItem(cookie);
		XLLog.i(TAG, event + " cookie=" + cookie + " error=" + errorCode + " cost="
				+ (SystemClock.elapsedRealtime() - item.startTime) + "ms business=" + mBusinessType
				+ " client=" + mClientVersion + " sdk=" + mSdkVersion + " peer=" + mPeerid);
	}
}
