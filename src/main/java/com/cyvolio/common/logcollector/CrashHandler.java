/*
 * Installs itself once as the process-wide default uncaught-exception handler, keeping the handler
 * that was set before. On a crash it first tries to write the trace, then calls each added handler
 * in the order it was added, and calls the previous default last.
 */
package com.cyvolio.common.logcollector;

import android.content.Context;

import com.cyvolio.common.logcollector.util.FileUtil;
import com.cyvolio.common.logcollector.util.PathUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Catches a crash: writes its stack trace to the crash file beside the logs, tells the added
 * handlers, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE;

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;
	private final List<Thread.UncaughtExceptionHandler> mHandlers = new ArrayList<Thread.UncaughtExceptionHandler>();

	/**
	 * Only the first call installs the handler; later calls return the same instance and ignore
	 * ctx. The synchronization keeps two first calls from installing twice, which would make the
	 * handler chain to itself.
	 */
	public static synchronized CrashHandler getInstance(Context ctx) {
		if (INSTANCE == null) {
			// The application context is kept, so the singleton never holds an Activity.
			INSTANCE = new CrashHandler(ctx.getApplicationContext());
		}
		return INSTANCE;
	}

	private CrashHandler(Context ctx) {
		mContext = ctx;
		// Captured before this handler replaces it, so the previous handler still runs at the end
		// of uncaughtException.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Null is ignored; a handler added twice is called twice.
	 */
	public void addHandler(Thread.UncaughtExceptionHandler handler) {
		if (handler != null) {
			mHandlers.add(handler);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		File f = PathUtil.getFileByName(mContext, PathUtil.getCrashFileName(mContext));
		// When createNewFile returns false the trace is not written, but the added and previous
		// handlers still run.
		if (FileUtil.createNewFile(f)) {
			PathUtil.saveLogFile(mContext, trace.toString(), f, true);
		}
		for (Thread.UncaughtExceptionHandler h : mHandlers) {
			h.uncaughtException(thread, ex);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
