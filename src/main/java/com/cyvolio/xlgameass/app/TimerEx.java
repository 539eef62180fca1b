package com.cyvolio.xlgameass.app;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task every period, from start() on. A timer thread keeps the time; the task itself runs
 * on the main thread, so that it reads the main thread's state without racing it.
 */
public class TimerEx {
	private final int mPeriod;
	private final Runnable mTask;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Timer mTimer;

	public TimerEx(int periodMs, Runnable task) {
		mPeriod = periodMs;
		mTask = task;
	}

	public void start() {
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer("TimerEx", true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(mTask);
			}
		}, mPeriod, mPeriod);
	}
}
