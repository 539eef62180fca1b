/*
 * Static facade over the log4j root logger that uses Android-style short method names. d, i, w, e
 * and f check the logger's level and prefix the message with the tag and four spaces. wtf,
 * getStackTraceString and println pass straight through to android.util.Log.
 */
package com.cyvolio.common.logcollector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log {

	private static final String SEPARATOR = "    ";
	/**
	 * This is the same root logger that Collector.configure sets up, so level changes made there
	 * apply here.
	 */
	private static Logger log = Logger.getRootLogger();

	public static void d(String tag, String message) {
		// When configure sets the level to OFF, all five level-checked methods do nothing.
		if (log != null && log.isDebugEnabled()) {
			log.debug(tag + SEPARATOR + message);
		}
	}

	public static void i(String tag, String message) {
		if (log != null && log.isInfoEnabled()) {
			log.info(tag + SEPARATOR + message);
		}
	}

	public static void w(String tag, String message) {
		if (log != null && log.isEnabledFor(Level.WARN)) {
			log.warn(tag + SEPARATOR + message);
		}
	}

	public static void e(String tag, String message) {
		if (log != null && log.isEnabledFor(Level.ERROR)) {
			log.error(tag + SEPARATOR + message);
		}
	}

	/**
	 * The message may be any object; string concatenation uses its toString.
	 */
	public static void f(String tag, Object message) {
		if (log != null && log.isEnabledFor(Level.FATAL)) {
			log.fatal(tag + SEPARATOR + message);
		}

	}

	public static int wtf(String tag, String msg) {
		return android.util.Log.wtf(tag, msg, null);
	}

	public static int wtf(String tag, Throwable tr) {
		return android.util.Log.wtf(tag, tr.getMessage(), tr);
	}

	public static int wtf(String tag, String msg, Throwable tr) {
		return android.util.Log.wtf(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}

	public static int println(int priority, String tag, String msg) {
		return android.util.Log.println(priority, tag, msg);
	}
}
