/*
 * Passes connectivity broadcasts to a static, lock-guarded listener list; ExtraConfig registers
 * one instance when the application is created. Only a connected Wi-Fi or mobile network gives a
 * callback; no active network, a lost connection or any other network type gives none.
 */
package com.cyvolio.xlgameass.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the attached listeners when the active network becomes Wi-Fi or mobile data.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public interface NetworkStateListener {
		void onWifi();

		void onMobile();
	}

	private static final List<NetworkStateListener> LISTENERS = new ArrayList<NetworkStateListener>();

	public static void attachListener(NetworkStateListener listener) {
		synchronized (LISTENERS) {
			// Attaching a listener twice is a no-op, so it hears each change once.
			if (!LISTENERS.contains(listener)) {
				LISTENERS.add(listener);
			}
		}
	}

	public static void detachListener(NetworkStateListener listener) {
		synchronized (LISTENERS) {
			LISTENERS.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return;
		}
		List<NetworkStateListener> listeners;
		synchronized (LISTENERS) {
			// Copying under the lock lets a listener attach or detach inside its own callback
			// without breaking the loop, and no callback runs while the lock is held.
			listeners = new ArrayList<NetworkStateListener>(LISTENERS);
		}
		for (NetworkStateListener l : listeners) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				l.onWifi();
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				l.onMobile();
			}
		}
	}
}
