package com.cyvolio.xlgameass.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cyvolio.xlgameass.AssApplication;

/**
 * Work done once when the application is created.
 */
public class ExtraConfig {

	public static void applicationCreate() {
		// A manifest receiver gets no connectivity changes, so the network listeners are served by
		// one registered here for the life of the process.
		AssApplication.getInstance().registerReceiver(new NetworkStateReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
