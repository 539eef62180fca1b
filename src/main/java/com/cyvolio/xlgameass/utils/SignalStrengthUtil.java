package com.cyvolio.xlgameass.utils;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

/**
 * Mobile signal levels.
 */
public class SignalStrengthUtil {

	/** The signal on the 0-100 scale of NetworkUtil.getWifiStrength: level 0 (none) is 0, 4 (great) is 100. */
	public static int getPowerLevel(SignalStrength signalStrength) {
		return signalStrength.getLevel() * 100 / CellSignalStrength.SIGNAL_STRENGTH_GREAT;
	}
}
