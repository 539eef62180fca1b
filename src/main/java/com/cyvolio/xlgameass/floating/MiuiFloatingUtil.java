package com.cyvolio.xlgameass.floating;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cyvolio.xlgameass.utils.JNIUtil;

/**
 * MIUI asks for its own permission before an app may show floating windows. These open the
 * screens where the user grants it: the MIUI V6 permission editor, or the app's details page on V5.
 */
public class MiuiFloatingUtil {
	/**
	 * The value of an Android system property, "" when it is not set.
	 */
	public static String getSystemProperty(String propName) {
		String value = JNIUtil.getSystemProperty(propName);
		return value == null ? "" : value;
	}

	public static void openMiuiPermissionActivity(Context context, String pkg) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", pkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showInstalledAppDetails(Context context, String pkg) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
