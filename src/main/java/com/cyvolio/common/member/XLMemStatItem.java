package com.cyvolio.common.member;

import android.os.SystemClock;

/**
 * One request that the statistics follow, from registerStatReq until its answer.
 */
public class XLMemStatItem {
	public final long startTime = SystemClock.elapsedRealtime();
}
