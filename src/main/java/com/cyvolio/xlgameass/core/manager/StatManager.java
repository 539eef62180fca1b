/*
 * Sends statistics reports to the stats URL from HttpSetting as HTTP GET requests on a background
 * looper thread, keeping failed reports in the StateCount table and retrying them. addState passes
 * each report to a StateEngine thread, creating and starting a new one when none exists or the old
 * one has died. Until the engine's looper is running, sendState appends reports to cacheList
 * directly; after that it posts them to the engine's Handler. Each handled message adds its report
 * and then retries every pending entry. saveInfo2File then writes the pending entries back to the
 * database and drops those that are finished.
 */
package com.cyvolio.xlgameass.core.manager;

import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.StateCount;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class StatManager {

    /**
     * Created lazily by getInstance, so every caller shares one manager and the one engine it
     * holds.
     */
    private static StatManager INSTANCE = null;
    private static final String TAG = "StatManage";
    /**
     * Replaced by addState whenever it is null or its run loop has ended with STATUS_DEAD.
     */
    private StateEngine mStateEngine;
    private String mIMEI;

    public static StatManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StatManager();
        }

        return INSTANCE;
    }

    /**
     * Synchronized so two callers cannot both see a missing or dead engine and each start their
     * own thread. An empty URL or empty data drops the report without queuing it.
     */
    public synchronized void addState(String data) {
        String url = HttpSetting.URL_STATE_SYS();
        Log.d(TAG, "addState(String url,StateBaseParam data)");

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data))
            return;

        if (mStateEngine == null || mStateEngine.isDead()) {
            mStateEngine = new StateEngine();
            // sendState runs before start, while the status is still STATUS_INIT, so the first
            // report goes straight into cacheList. The engine's first delayed message then sends
            // it along with any rows loaded from the database.
            mStateEngine.sendState(url, data);
            mStateEngine.start();
        } else {
            mStateEngine.sendState(url, data);
        }

    }

    /**
     * Looper thread that owns the report queue. The status moves from STATUS_INIT to
     * STATUS_RUNNING once the handler exists, and to STATUS_DEAD when run exits.
     */
    class StateEngine extends Thread {
        /**
         * Holds both new reports and reports reloaded from the database. A tryCount of 10 or more
         * marks an entry as finished, and saveInfo2File removes it.
         */
        private List<StateCount> cacheList = new ArrayList<StateCount>();
        public static final int STATUS_INIT = 0;
        public static final int STATUS_RUNNING = 1;
        public static final int STATUS_DEAD = 2;
        private AtomicInteger status = new AtomicInteger(STATUS_INIT);
        private Handler handler;

        /**
         * Loads every stored StateCount row into the queue when the thread starts, so reports that
         * failed in an earlier run are retried. Database errors are only printed, and the thread
         * goes on with an empty backlog.
         */
        private void localInfo() {
            try {
                List<StateCount> localList = MainDbHelper.getDaoSession().getStateCountDao().loadAll();
                if (localList != null && localList.size() > 0) {
                    synchronized (this) {
                        cacheList.addAll(localList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Entries with a null tryCount or a tryCount below 10 are inserted or replaced, so they
         * keep their row. Finished entries leave the list, and they are deleted only if they have
         * an id, because an entry that was never stored has no row.
         */
        private void saveInfo2File() {
            try {
                Iterator<StateCount> iterator = cacheList.iterator();
                while (iterator.hasNext()) {
                    StateCount stateCount = iterator.next();
                    if (stateCount.getTryCount() == null || stateCount.getTryCount() < 10) {
                        MainDbHelper.getDaoSession().getStateCountDao().insertOrReplace(stateCount);
                        continue;
                    } else {
                        iterator.remove();
                        if (stateCount.getId() != null) {
                            MainDbHelper.getDaoSession().getStateCountDao().delete(stateCount);
                        }
                        continue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                // Gives this thread a Looper so the Handler built below receives messages here and
                // every network request runs off the caller's thread.
                Looper.prepare();
                localInfo();
                handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // For the delayed empty message, the bundle carries no "url", so
                        // createCache returns null and only the retry pass runs.
                        if (msg.getData() != null) {
                            String url = msg.getData().getString("url");
                            String data = msg.getData().getString("data");
                            Log.v(TAG, "handleMessage(msg) 接收消息到队列 url=" + url);

                            StateCount cache = null;
                            cache = createCache(url, data);
                            if (cache != null) {
                                cacheList.add(cache);
                            }
                        }


                        // Every pending entry is retried each time any message arrives. For
                        // example, an entry that keeps failing goes 0→1→…→9, and on its tenth
                        // failure countSize reaches 10 and it is set to 100, so it gets at most
                        // ten attempts.
                        Iterator<StateCount> iterator = cacheList.iterator();
                        while (iterator.hasNext()) {
                            StateCount stateCache = iterator.next();
                            if (stateCache.getTryCount() == null || stateCache.getTryCount() < 10) {
                                String urlReq = stateCache.getUrl();
                                String paramsReq = stateCache.getPostData();
                                boolean res = false;
                                res = requestState(urlReq, paramsReq);

                                Log.d(TAG, "handleMessage([msg]) res=" + res);
                                Log.d(TAG, "-----handleMessage([msg]) url=" + urlReq);
                                Log.d(TAG, "-----handleMessage([msg]) params=" + paramsReq);

                                // 100 is well past the limit of 10, so a sent report counts as
                                // finished and saveInfo2File removes it.
                                if (res) {
                                    stateCache.setTryCount(100);
                                    continue;
                                } else {
                                    int countSize = stateCache.getTryCount() == null ? 0
                                            : stateCache.getTryCount();
                                    countSize += 1;

                                    if (countSize >= 10) {
                                        stateCache.setTryCount(100);
                                        continue;
                                    } else {
                                        stateCache.setTryCount(countSize);
                                    }
                                }
                            }
                        }
                        // Runs after each pass so the stored rows match the queue: unsent entries
                        // persist and finished ones are deleted.
                        saveInfo2File();
                    }

                };

                // The status becomes STATUS_RUNNING only after the handler has been assigned, and
                // under the lock that sendState holds. A report therefore either lands in
                // cacheList before this point or is posted to a handler that already exists.
                synchronized (this) {
                    status.set(STATUS_RUNNING);
                }
                // Starts the first pass half a second after startup, which sends the reports
                // gathered before the handler existed and the reloaded ones.
                handler.sendEmptyMessageDelayed(0, 500);
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Marks the thread dead whether the loop ended normally or by an exception, so the
                // next addState builds a replacement engine.
                status.set(STATUS_DEAD);
                try {
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "quit()");
                }
            }
        }

        public boolean isDead() {
            return status.get() == STATUS_DEAD;
        }

        private StateCount createCache(String url, String data) {
            StateCount cache = null;
            // A report is built only from a non-empty URL and non-empty data, with a null id and a
            // try count of 0. Any other input returns null.
            if (!TextUtils.isEmpty(url) && data != null) {
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data)) {
                    cache = new StateCount(null, url, data, 0);
                }
            }

            return cache;
        }

        public boolean sendState(String url, String data) {
            boolean result = false;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data)) {
                synchronized (this) {
                    // In STATUS_INIT the report is queued directly. In STATUS_RUNNING it becomes a
                    // Message carrying "url" and "data". In STATUS_DEAD it is refused and false is
                    // returned.
                    if (status.get() == STATUS_INIT) {
                        StateCount cache = createCache(url, data);
                        if (cache != null) {
                            cacheList.add(cache);
                        }
                    } else if (status.get() == STATUS_RUNNING) {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("data", data);
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    result = true;
                }
            } else {
                return result;
            }
            return result;
        }

        /**
         * Returns true only for an HTTP 200 response. Other status codes, exceptions and empty
         * arguments all return false, and the client is closed in every case.
         */
        private boolean requestState(String url, String params) {
            AndroidHttpClient httpClient = null;
            boolean result = false;
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
                try {
                    httpClient = AndroidHttpClient.newInstance("xunlei-ass",
                            AssApplication.getInstance());
                    StringBuffer requestSting = new StringBuffer();
                    requestSting.append(url);
                    if (!url.endsWith("?")) {
                        if (!url.endsWith("/")) {
                            requestSting.append("/?");
                        } else {
                            requestSting.append("?");
                        }
                    }
                    requestSting.append(params);
                    // Appends a random rd value between 0 and 10000, so each attempt at the same
                    // report has a different URL.
                    requestSting.append("&rd=" + (Math.random() * 10000));

                    HttpGet httpGet = new HttpGet(requestSting.toString());
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "requestState()");
                } finally {
                    if (httpClient != null) {
                        httpClient.close();
                    }
                }
            }
            return result;
        }
    }
}
