package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new text replaces the one on screen instead of queueing.
 */
public class SingleToast {
	private static Toast sToast;

	public static Toast makeText(Context context, String text, int duration) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), text, duration);
		return sToast;
	}
}
