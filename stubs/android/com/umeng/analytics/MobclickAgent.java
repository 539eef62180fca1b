/*
 * Stand-in for the Umeng analytics SDK, which can't be had: events and page views are not sent
 * anywhere, and there are no online parameters (each reads as "").
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.Map;

public class MobclickAgent {
	private static UmengOnlineConfigureListener sListener;

	public static void onEvent(Context context, String id) {
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/** The online parameters arrive, empty, at the listener. */
	public static void updateOnlineConfig(Context context) {
		if (sListener != null) {
			sListener.onDataReceived(new JSONObject());
		}
	}
}
