package com.cyvolio.xlgameass.remote;

import android.app.Activity;
import android.content.Context;

/**
 * The strategy that the gold coin claims consult (implemented by impl.RemoteStrategyImpl, reached
 * through RemoteStrategyRroxy).
 */
public interface RemoteStrategy {
	boolean mustExit(Context context);

	/** Extra query parameters for a coin claim ("KID=..&amp;Y=..&amp;C=.."). */
	String getDeviceInfoParams(Context context);

	/** A non-empty text refuses the coin claim with that text. */
	String returnGoldReq(Context context);

	void onAppStart(Context context);

	void onMainActExit(Activity act);
}
