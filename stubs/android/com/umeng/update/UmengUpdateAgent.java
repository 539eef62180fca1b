/*
 * Stand-in for the Umeng update SDK, which can't be had: forceUpdate asks the replacement server
 * (<server>/check_update) whether a version newer than the installed one exists and answers the
 * listener on the main thread; startDownload fetches the package into the cache directory, from
 * where startInstall hands it to the package installer.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cyvolio.xlgameass.app.HttpSetting;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike the Umeng SDK, which by default shows its own update dialog, forceUpdate here only calls
 * the listener, and startDownload reports neither progress nor completion to anyone.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		final Context ctx = context.getApplicationContext();
		final UmengUpdateListener listener = sListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any failure, whether network, HTTP status or a missing JSON field, leaves status
				// 3, the SDK's timeout value, with a null response.
				int status = 3;
				UpdateResponse response = null;
				try {
					int code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
					JSONObject o = new JSONObject(new String(fetch(HttpSetting.SERVER() + "/check_update?versioncode=" + code), "UTF-8"));
					if (o.getBoolean("update")) {
						response = new UpdateResponse();
						response.version = o.getString("version");
						response.target_size = o.getString("target_size");
						response.updateLog = o.getString("update_log");
						response.path = o.getString("path");
						status = isWifi(ctx) ? 0 : 2;
					} else {
						status = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int s = status;
				final UpdateResponse r = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onUpdateReturned(s, r);
						}
					}
				});
			}
		}).start();
	}

	/** Where the package of this version is kept once downloaded. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		return new File(context.getCacheDir(), "update_" + response.version + ".apk");
	}

	public static void startDownload(final Context context, final UpdateResponse response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = downloadedFile(context, response);
					File part = new File(file.getPath() + ".part");
					FileOutputStream out = new FileOutputStream(part);
					out.write(fetch(response.path));
					out.close();
					part.renameTo(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		try {
			if (c.getResponseCode() != 200) {
				throw new Exception("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
