/*
 * Zips the log directory and posts it over HTTP on one background looper thread, then reports
 * success on the thread that first called getInstance. uploadLogFile packs the URL, form fields
 * and listener into a message. The worker handler copies them into the shared fields, zips the
 * directory into a sibling file and posts it with PostHelper. Only status 200 counts as success.
 * Queued uploads run one after another, and each result is posted back through mMainHandler to the
 * listener captured for that upload.
 */
package com.cyvolio.common.logcollector.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvolio.common.httphelper.PostHelper;
import com.cyvolio.common.logcollector.Collector;
import com.cyvolio.common.logcollector.util.PathUtil;
import com.cyvolio.common.logcollector.util.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UploadLogManager
{
    private final static String TAG = UploadLogManager.class.getName();

    private String url;
    /**
     * Form fields sent with the zip; each message overwrites this, and upload reads it through the
     * outer instance.
     */
    private Map<String, String> mStringBody = new HashMap<String, String>();

    private UploadLogListener mListener = null;

    /**
     * Started in the constructor; its looper drives WorkThreadHandler, so all uploads share this
     * single thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG + ":HandlerThread");
    private WorkThreadHandler mWorkHandler;
    private Handler mMainHandler;

    public interface UploadLogListener
    {
        public void onResult(boolean result);
    }

    private final class WorkThreadHandler extends Handler
    {
        private boolean isRunning = false;

        public WorkThreadHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            if (!isRunning)
            {
                isRunning = true;
                // The casts rely on the array order built in uploadLogFile: URL, form fields,
                // listener.
                Object[] args = (Object[]) msg.obj;
                url = (String) args[0];
                mStringBody = (Map<String, String>) args[1];
                mListener = (UploadLogListener) args[2];
                final UploadLogListener listener = mListener;
                // Runs synchronously, so later messages wait in the queue until this zip and POST
                // finish.
                final boolean result = upload();
                isRunning = false;

                // The listener is captured for this upload, so it gets this upload's result.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener)
                        {
                            listener.onResult(result);
                        }
                    }
                }, 1);
            }
        }

        /**
         * Returns true only when zipping succeeds and the server answers 200; a zip failure skips
         * the network call entirely.
         */
        private boolean upload()
        {
            boolean ret = false;
            File file = PathUtil.getLogDir(Collector.getContext());
            String itemName = file.getName();
            // The zip goes beside the directory, not inside it, e.g. a directory at .../files/Log
            // gives .../files/Log.zip.
            String dstName = file.getParent() + File.separator + itemName+".zip";
            File fileZip = new File(dstName);

            Log.i(TAG, "upload zip " + itemName.toString() + " => " + dstName.toString());

            boolean zipResult = false;
            try {
                ZipUtil.zip(file, fileZip);
                zipResult = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (zipResult)
            {
                Log.i(TAG, "start uploading ...");

                PostHelper helper = new PostHelper();
                Map<String, File> fileBody = new HashMap<String, File>();
                // The file part is keyed by the zip's full path.
                fileBody.put(dstName, fileZip);
                helper.execute(url, fileBody, UploadLogManager.this.mStringBody);
                HttpResponse rsp = helper.getResponse();
                if (rsp != null) {
                    int statusCode = rsp.getStatusLine().getStatusCode();
                    // Any other code, even another 2xx, leaves ret false, though it is still
                    // logged.
                    if (200 == statusCode) {
                        ret = true;
                    }
                    String reason = rsp.getStatusLine().getReasonPhrase();
                    String logStr = "status code = " + statusCode + " reason = " + reason;
                    Log.i(TAG, logStr);
                } else {
                    // With no response, the helper's exception message is logged and the result
                    // stays false.
                    String logStr = "exception = " + helper.getException().getMessage();
                    Log.i(TAG, logStr);
                }
            }

            return ret;
        }
    }

    private static UploadLogManager sInstance = null;

    /**
     * The first call builds the instance, which starts the worker thread and binds mMainHandler to
     * the calling thread.
     */
    public static UploadLogManager getInstance()
    {
        if (null == sInstance)
            sInstance = new UploadLogManager();

        return sInstance;
    }

    private UploadLogManager()
    {
        mHandlerThread.start();
        mWorkHandler = new WorkThreadHandler(mHandlerThread.getLooper());
        // The no-argument Handler uses the constructing thread's Looper, which must exist, and
        // results are delivered there.
        mMainHandler = new Handler();
    }

    /**
     * The arguments travel with the queued message. The worker sets the fields from them when the
     * message runs, so each queued upload uses its own values.
     */
    public void uploadLogFile(String url, Map<String, String> stringBody, UploadLogListener listener)
    {
        mWorkHandler.sendMessage(mWorkHandler.obtainMessage(0, new Object[] { url, stringBody, listener }));
    }
}
