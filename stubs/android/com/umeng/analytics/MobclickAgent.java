/*
 * Stand-in for the Umeng analytics SDK, which can't be had: events and page views are not sent
 * anywhere. The online parameters come from the replacement server (<server>/online_config):
 * updateOnlineConfig fetches them and hands them to the listener on the main thread, and
 * getConfigParams reads the ones last fetched ("" before that, or for a key they lack).
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class MobclickAgent {
	private static UmengOnlineConfigureListener sListener;
	private static volatile JSONObject sParams = new JSONObject();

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
		return sParams.optString(key);
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/** Fetches the online parameters; the listener hears nothing when the server can't be reached. */
	public static void updateOnlineConfig(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(HttpSetting.SERVER() + "/online_config").openStream();
					final JSONObject params = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					sParams = params;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (sListener != null) {
								sListener.onDataReceived(params);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
