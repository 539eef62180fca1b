package com.cyvolio.xlgameass.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of a Home key press: the system closes its dialogs with the reason "homekey". Register it
 * with the filter from getIntentFilter.
 */
public abstract class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String REASON = "reason";
	private static final String REASON_HOME_KEY = "homekey";

	public abstract void onCallback();

	public IntentFilter getIntentFilter() {
		return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& REASON_HOME_KEY.equals(intent.getStringExtra(REASON))) {
			onCallback();
		}
	}
}
