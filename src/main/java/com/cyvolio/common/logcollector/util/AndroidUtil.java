package com.cyvolio.common.logcollector.util;

import android.content.Context;

import com.cyvolio.xlgameass.utils.NetworkUtil;

import java.io.File;

public class AndroidUtil
{
    public static boolean isNetworkConnected(Context ctx)
    {
        return NetworkUtil.isNetworkConnected(ctx);
    }

    public static boolean isWifiConnected(Context ctx)
    {
        return NetworkUtil.isWifiConnected(ctx);
    }

    /**
     * The app's directory of that name on external storage, or in its private files when there
     * is no external storage.
     */
    public static File getExternalDir(Context ctx, String name)
    {
        File dir = ctx.getExternalFilesDir(name);
        if (dir == null)
        {
            dir = new File(ctx.getFilesDir(), name);
        }
        return dir;
    }
}
