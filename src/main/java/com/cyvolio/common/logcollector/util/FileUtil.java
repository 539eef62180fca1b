/*
 * Creates a file or directory on demand and reports the outcome as a boolean instead of throwing.
 */
package com.cyvolio.common.logcollector.util;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
    /**
     * True if f already exists, including when it is a directory. Otherwise missing parents are
     * created first. Null, no parent, failed mkdirs or an IOException give false.
     */
    public static boolean createNewFile(File f)
    {
        boolean ret = false;

        if (f != null)
        {
            if (f.exists())
            {
                ret = true;
            }
            else
            {
                File parentFile = f.getParentFile();
                if (null != parentFile)
                {
                    boolean parentExists = true;
                    if (!parentFile.exists())
                    {
                        // If the parent cannot be made, ret stays false and no file is attempted.
                        parentExists = parentFile.mkdirs();
                    }

                    if (parentExists)
                    {
                        try
                        {
                            ret = f.createNewFile();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            ret = false;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * True only for an existing directory or a successful mkdirs; a path naming an existing
     * regular file gives false.
     */
    public static boolean ensureDir(String path)
    {
        boolean ret = false;

        if (null == path)
            return ret;

        File file = new File(path);
        if (file.exists())
        {
            if (file.isDirectory())
            {
                ret = true;
            }
        }
        else
        {
            try
            {
                ret = file.mkdirs();
            }
            catch (SecurityException se)
            {
                se.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }
}
