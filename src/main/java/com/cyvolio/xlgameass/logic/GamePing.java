/*
 * Reports a fixed delay of 9 for the requested id. GetPing starts a thread that sleeps 100 ms,
 * sets the delay and posts message 100 to a Handler bound to the looper of the thread that first
 * loaded the class. The Handler clears the busy flag and calls the registered listener with the id
 * and the delay. Calls made while a request is pending are ignored, so only the first id is
 * answered.
 */
package com.cyvolio.xlgameass.logic;

import android.os.Handler;
import android.os.Message;

import com.cyvolio.xlgameass.utils.Log;

public class GamePing {
    private static String TAG = "GamePing";
    private static boolean m_bIsPing = false;
    private static int nID = 0;
    private static int nDelay = -1;
    private static OnPingFinishListener mPingFinishListener = null;


    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG , "msg is " + msg.what);
            switch (msg.what) {
                case 100://获得ping完成
                {
                    m_bIsPing = false;
                    if(mPingFinishListener != null)
                        mPingFinishListener.OnPingFinish(nID, nDelay);
                }
                break;

            }
        }
    };

    public static void SetGameIP() {
    }

    public static void GetGamePing(int nID, String pkg) {
    }


    public static void GetPing(final int id) {
        // While a request is pending, a new call returns at once and its id is not queued.
        if(m_bIsPing)
            return;
        m_bIsPing = true;
        nID = id;
        // 暂时使用固定的延迟值
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    nDelay = 9;
                    handler.sendEmptyMessage(100);

                } catch (InterruptedException e) {
                    // If the sleep is interrupted, no message is sent and the busy flag stays set.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public interface OnPingFinishListener {
        public void OnPingFinish(int id, int delay);
    }


    //设置监听函数
    public static void setOnPingFinishListener(OnPingFinishListener listener) {
        // Only one listener is kept: a new one replaces the previous one, and null stops the
        // callbacks.
        mPingFinishListener = listener;
    }
}
