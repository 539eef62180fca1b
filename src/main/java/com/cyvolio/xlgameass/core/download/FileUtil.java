/*
 * Builds the app's external files path and its "loaded" subfolder.
 */
package com.cyvolio.xlgameass.core.download;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * Returns null when context is null or when getExternalFilesDir(null) gives null.
     */
    public static String getAppPath(Context context) {
        String appPath = null;
        if (context != null) {
            File parentPath = context.getExternalFilesDir(null);

            if (parentPath != null) {
                appPath = parentPath.getAbsolutePath();
            }
        }

        return appPath;
    }

    public static String getLoadedFilePath(Context context) {
        String appPath = getAppPath(context);
        // A null app path yields null here, so callers must check before building file paths.
        String path = appPath != null ? appPath + "/loaded/" : null;
        return path;
    }

}
