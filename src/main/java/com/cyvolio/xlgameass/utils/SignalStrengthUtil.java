package com.cyvolio.xlgameass.utils;

import android.telephony.SignalStrength;

/**
 * Mobile signal levels.
 */
public class SignalStrengthUtil {

	/** The signal's level, 0 (none) to 4 (great). */
	public static int getPowerLevel(SignalStrength signalStrength) {
		return signalStrength.getLevel();
	}
}
