package com.cyvolio.common.logcollector.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class AndroidUtil
{
    public static boolean isNetworkConnected(Context ctx)
    {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx)
    {
        NetworkInfo info = getActiveNetwork(ctx);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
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

    private static NetworkInfo getActiveNetwork(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
