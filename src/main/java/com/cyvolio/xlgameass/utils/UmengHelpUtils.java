package com.cyvolio.xlgameass.utils;

import android.content.Context;

import com.cyvolio.xlgameass.AssApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng events and the channel that the build was made for.
 */
public class UmengHelpUtils {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	/** The channel of the lite build, which shows the single-page main screen. */
	private static final String LITE_CHANNEL = "mistore";

	public static void onEvent(String id) {
		MobclickAgent.onEvent(AssApplication.getInstance(), id);
	}

	public static void onEvent(String id, String label, Map<String, String> map) {
		Map<String, String> values = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
		if (label != null) {
			values.put("label", label);
		}
		MobclickAgent.onEvent(AssApplication.getInstance(), id, values);
	}

	public static boolean isLiteVersion() {
		return LITE_CHANNEL.equals(Utils.getMetaDataValue(CHANNEL_KEY));
	}

	public static String getUmengChannel(Context context) {
		return Utils.getMetaDataValue(CHANNEL_KEY);
	}
}
