/*
 * Answers two questions about the ConnectivityManager's active network: whether one exists and is
 * available, and whether it is Wi-Fi.
 */
package com.cyvolio.xlgameass.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * Returns false when there is no active network; otherwise returns its isAvailable result.
	 */
	public static boolean netWorkConnection(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (null != networkinfo && (networkinfo == null || networkinfo.isAvailable())) {
			result = true;
		}
		return result;
	}

	public static boolean isWifi(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (null != networkinfo && networkinfo.isAvailable()) {
			int type = networkinfo.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
		}
		return result;
	}
}
