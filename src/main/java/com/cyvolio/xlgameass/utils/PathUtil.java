/*
 * Builds the download folder on external storage and an APK path in it; e.g. "abc" gives that
 * folder plus "/abc.apk".
 */
package com.cyvolio.xlgameass.utils;

import android.os.Environment;

public class PathUtil {

	public static String getApkDownloadDir(){
		return Environment.getExternalStorageDirectory() + "/XLGameAssDownload";
	}
	
	public static String getApkDownloadPath(final String uniqueName){
		return getApkDownloadDir() + "/" + uniqueName + ".apk";
	}
}
