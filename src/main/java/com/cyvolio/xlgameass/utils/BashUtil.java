/*
 * Runs an external command in a given working directory and returns its printed output as one
 * string.
 */
package com.cyvolio.xlgameass.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BashUtil {

    private static final String TAG = "BashUtil";

    public BashUtil() {

    }

    private static class StreamProcesser {

    }

    /**
     * 直接跑脚本
     * 
     * @param strs
     * @param context
     * @return
     */
    public static String run(String[] strs, String context) {
        StringBuffer result = new StringBuffer();
        ProcessBuilder builder = new ProcessBuilder(strs);
        InputStream in = null;
        // set up a work directory
        if (context != null) {
            try {
                builder.directory(new File(context));
                // Error output is merged into standard output, so error text appears in the result
                // too.
                builder.redirectErrorStream(true);
                Process process = builder.start();
                in = process.getInputStream();
                BufferedReader bufferReader = new BufferedReader(
                        new InputStreamReader(in),1024);
                String line = "";
                // The process is never waited on; the loop ends when its output runs out.
                for (;;) {
                    try {
                        line = bufferReader.readLine();
                    } catch (IOException e) {
                        line = "";
                    }
                    // Reading stops at the end of the stream and also at the first blank line, so
                    // any output after a blank line is dropped.
                    if (TextUtils.isEmpty(line)) {
                        break;
                    }

                    Log.i(TAG, "line => " + line);
                    // Lines are joined with no separator. For example, output lines "a" and "b"
                    // give "ab".
                    result.append(line);

                }
                bufferReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                    }
                }
            }

        }
        Log.i(TAG, "bash run => " + result.toString());
        return result.toString();
    }

}
