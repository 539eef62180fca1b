/*
 * Queries external storage: whether it is mounted, its root path, and the app's external files
 * directory. Free and total byte counts come from StatFs. A raw resource can be read into a
 * String. The path methods return null when storage is unavailable. The size methods return -1 for
 * a path that does not exist.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SdcardUtil {

	private static final String TAG = "SdcardUtil";

	public static boolean checkSDPath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static String getSDPath(boolean bCheck) {
		// With bCheck false, the root path is returned even when the storage is not mounted.
		if (bCheck == true && !checkSDPath()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String getSDPath() {
		return getSDPath(true);
	}

	public static String getAppPath(Context context) {
		if (context != null) {
			File file = context.getExternalFilesDir(null);
			// getExternalFilesDir returns null when shared storage is unavailable, which is passed
			// on as null.
			return file == null ? null : file.getAbsolutePath();
		}
		return null;
	}

	public static long getAvailaleSize(String root) {
		File path = new File(root);
		if (!path.exists()) {
			return -1;
		} else {
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Bytes are available blocks times block size, computed in long; for example, 1000
			// blocks of 4096 bytes gives 4,096,000.
			return availableBlocks * blockSize;
		}
	}
	
	public static long getSdCardSize(String root) {
		File path = new File(root);
		if (!path.exists()) {
			return -1;
		} else {
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Same calculation as the free size, but over all blocks on the filesystem.
			return totalBlocks * blockSize;
		}
	}
	
	public static String loadRawString(Context context, int resId) {
		ByteArrayOutputStream ba = null;
		String rs = null;
		try {
		    InputStream in = context.getResources().openRawResource(resId);
		    ba = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            try {
                // Copies the stream in 1024-byte chunks until read returns -1. A read error is
                // caught, so whatever was read so far is still returned.
                while ((length = in.read(buffer)) != -1) {
                    ba.write(buffer, 0, length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		    // Decodes the bytes with the platform default charset.
		    rs = ba.toString();
		} catch (Resources.NotFoundException e) {
		    e.printStackTrace();
		} finally {
		    if (ba != null) {
                try {
                    ba.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		
		// Null when the resource id is not found; otherwise the content, possibly partial.
		return rs;
    }
}
