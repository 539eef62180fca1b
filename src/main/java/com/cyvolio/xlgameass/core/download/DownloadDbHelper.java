/*
 * Runs inserts and deletes on the download table on one background thread, in the order they are
 * posted. Each finish is reported to a listener on the thread that created the singleton. Before
 * writing, the LoadTask is converted to a LoadTable row. Failures are caught and printed, and the
 * listener is called either way.
 */
package com.cyvolio.xlgameass.core.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.LoadTable;
import com.cyvolio.xlgameass.core.db.green.LoadTableDao;
import com.cyvolio.xlgameass.core.download.common.DownloadBeanUtil;

public class DownloadDbHelper {

    private static DownloadDbHelper mInst;

    /**
     * Started in the constructor; all database work below is posted to its looper.
     */
    private HandlerThread mThread = new HandlerThread("DownloadDbHelper-thread");

    private Handler mMainHandler;
    private Handler mActionHandler;

    public static DownloadDbHelper inst() {
        if (mInst == null) {
            mInst = new DownloadDbHelper();
        }
        return mInst;
    }

    private DownloadDbHelper() {
        mThread.start();
        // Binds to the looper of the thread that first calls inst(), so that thread must have a
        // Looper or the Handler constructor throws; listener callbacks run on that thread.
        mMainHandler = new Handler();
        mActionHandler = new Handler(mThread.getLooper(), new ActionHandler());
    }

    public interface DBActionListener {
        public void onPostInsertOrReplace(long id, String url);
        public void onPostDeleteByKey();
    }

    public void insertOrReplace(final LoadTask loadTask, final DBActionListener l) {
        mActionHandler.post(new Runnable() {
            @Override
            public void run() {
                // A failed write yields id 0, which the listener receives like any other id.
                final long fid = syncInsertOrReplace(loadTask);
                final String furl = loadTask.getUrl();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onPostInsertOrReplace(fid, furl);
                        }
                    }
                });
            }
        });
    }

    public void deleteByKey(final LoadTask loadTask, final DBActionListener l) {
        mActionHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rows are deleted only for a non-null id of at least -1; a null id skips the
                    // delete but still notifies the listener.
                    if (loadTask.getId() != null && loadTask.getId() >= -1) {
                        LoadTableDao loadTableDao = MainDbHelper.getDaoSession().getLoadTableDao();
                        loadTableDao.deleteByKey(loadTask.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after a failed delete, so the listener always hears back.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.onPostDeleteByKey();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread; insertOrReplace writes a new row or overwrites the one with the
     * same key, and the id is read back from the row object afterwards.
     */
    private long syncInsertOrReplace(LoadTask loadTask){
        long id  = 0;
        try {
            LoadTableDao loadTableDao = MainDbHelper.getDaoSession().getLoadTableDao();
            LoadTable table = DownloadBeanUtil.loadTask2LoadTable(loadTask);
            loadTableDao.insertOrReplace(table);
            id = table.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Posted Runnables run directly and never reach this callback; it only consumes plain
     * messages, and this class sends none.
     */
    private class ActionHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    }

}
