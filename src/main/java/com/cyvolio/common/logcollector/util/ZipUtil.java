/*
 * Zips a directory tree by recursion. zip opens the output and closes it even if add throws. add
 * walks directories and copies each regular file into its own entry, so an empty directory
 * produces no entry.
 */
package com.cyvolio.common.logcollector.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    /**
     * Writes every file under srcDir into dstZip, named by its path below srcDir's parent (so a
     * directory "Log" gives entries "Log/log.txt", ...).
     */
    public static void zip(File srcDir, File dstZip) throws Exception
    {
        // An existing destination is overwritten; if add throws, the partly written zip is closed
        // but left on disk.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dstZip));
        try
        {
            add(out, srcDir, srcDir.getName());
        }
        finally
        {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File f, String name) throws Exception
    {
        if (f.isDirectory())
        {
            File[] children = f.listFiles();
            // listFiles returns null on an I/O error or when access is denied, and that directory
            // is then skipped without notice.
            if (children == null)
            {
                return;
            }
            for (File child : children)
            {
                // Entry names use '/' on every platform, as the zip format expects.
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(f);
        try
        {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file; the loop also stops on 0, which FileInputStream
            // returns only for an empty buffer.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        out.closeEntry();
    }
}
