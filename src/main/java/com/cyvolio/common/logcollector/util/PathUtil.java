/*
 * Decides where log files live and writes text to them. Constant.SAVE_INTERNAL picks between a
 * "Log" folder under the app's files directory and an external "Log" directory from AndroidUtil.
 * getLogDir, getUploadFileList and getFileByName follow that switch. The internal and external
 * getters address one location directly. Fixed names give "log.txt" and "crash.txt", and
 * saveLogFile writes UTF-8 text.
 */
package com.cyvolio.common.logcollector.util;

import android.content.Context;
import android.util.Log;

import com.cyvolio.common.logcollector.Constant;

import java.io.File;
import java.io.FileOutputStream;

public class PathUtil
{
    private final static String TAG = PathUtil.class.getName();

    private final static String LOG_FILE_NAME = "log";
    private final static String CRASH_FILE_NAME = "crash";
    private final static String LOG_SUFFIX = ".txt";

    private static File getExternalLogDir(Context ctx)
    {
        File logDir = AndroidUtil.getExternalDir(ctx, "Log");
        return logDir;
    }

    private static File getInternalLogDir(Context ctx)
    {
        // For a files dir of /x/files this gives /x/files/Log; the directory is not created here.
        File dir = new File(ctx.getFilesDir().getPath() + "/Log");
        return dir;
    }

    public static File getLogDir(Context ctx)
    {
        File dir = null;
        if (Constant.SAVE_INTERNAL)
        {
            dir = getInternalLogDir(ctx);
        }
        else
        {
            dir = getExternalLogDir(ctx);
        }

        return dir;
    }

    public static File[] getUploadFileList(Context ctx)
    {
        File dir = getLogDir(ctx);
        // listFiles returns null when the directory does not exist or is not a directory.
        File[] files = dir.listFiles();
        return files;
    }

    private static final String CHARSET = "UTF-8";

    /**
     * Content is encoded as UTF-8 and either appended or written over the file per isAppend; any
     * exception yields false.
     */
    public static boolean saveLogFile(Context ctx, String content, File f,
            boolean isAppend) {
        boolean result = false;
        try {
            FileOutputStream fos = new FileOutputStream(f, isAppend);
            fos.write(content.getBytes(CHARSET));
            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "saveLogFile2SDcard failed!");
        }
        return result;
    }

    public static String getLogFileName(Context ctx)
    {
        return LOG_FILE_NAME+LOG_SUFFIX;
    }

    public static String getCrashFileName(Context ctx)
    {
        return CRASH_FILE_NAME+LOG_SUFFIX;
    }

    public static File getInternalFile(Context ctx, String fileName)
    {
        File dir = getInternalLogDir(ctx);
        File f = new File(dir, fileName);
        return f;
    }

    /**
     * Unlike getInternalFile, this creates the directory first, ignoring whether mkdirs succeeds.
     */
    public static File getExternalFile(Context ctx, String fileName)
    {
        File logDir = getExternalLogDir(ctx);
        if (!logDir.exists())
        {
            logDir.mkdirs();
        }

        File f = new File(logDir, fileName);
        return f;
    }

    /**
     * Creates no directory, so the returned file's parent may not exist yet.
     */
    public static File getFileByName(Context ctx, String fileName)
    {
        File dir = getLogDir(ctx);
        File logFile = new File(dir, fileName);
        return logFile;
    }
}
