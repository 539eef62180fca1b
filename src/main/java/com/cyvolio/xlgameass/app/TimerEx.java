package com.cyvolio.xlgameass.app;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task every period on a background timer thread, from start() on.
 */
public class TimerEx {
	private final int mPeriod;
	private final Runnable mTask;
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
				mTask.run();
			}
		}, mPeriod, mPeriod);
	}
}
