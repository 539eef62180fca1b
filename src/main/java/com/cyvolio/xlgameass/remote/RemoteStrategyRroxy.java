package com.cyvolio.xlgameass.remote;

import android.content.Context;

import com.cyvolio.xlgameass.remote.impl.RemoteStrategyImpl;

/**
 * The one access point to the remote strategy: hands each call on to RemoteStrategyImpl.
 */
public class RemoteStrategyRroxy {
	private static RemoteStrategyRroxy INSTANCE;
	private final RemoteStrategy mStrategy = new RemoteStrategyImpl();

	public static synchronized RemoteStrategyRroxy getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RemoteStrategyRroxy();
		}
		return INSTANCE;
	}

	public String returnGoldReq(Context context) {
		return mStrategy.returnGoldReq(context);
	}

	public String getDeviceInfoParams(Context context) {
		return mStrategy.getDeviceInfoParams(context);
	}
}
