/*
 * Static entry point for log collection. It routes log4j root-logger output, registers a caller's
 * handler with the crash handler, and uploads stored logs when the network allows. init stores the
 * context, upload URL and extra form fields once, and it must run before upload, which otherwise
 * only logs a hint. configure rebuilds the root logger's outputs and may be called again later to
 * change them.
 */
package com.cyvolio.common.logcollector;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.common.logcollector.upload.UploadLogManager;
import com.cyvolio.common.logcollector.util.AndroidUtil;
import com.cyvolio.common.logcollector.util.FileUtil;
import com.cyvolio.common.logcollector.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Log collector
 * 
 * 
 */
public class Collector {
	private final static String TAG = Collector.class.getName();

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes per file before it rolls over.
	 */
	private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;// 日志文件的最大尺寸为2M

	private static String mUploadUrl;
	private static Context mContext;
	private static Map<String, String> mStringBody;

	/**
	 * Once set, later init calls are ignored, including any new URL or form fields.
	 */
	private static boolean isInit = false;

	static {
		mStringBody = new HashMap<String, String>();
	}

	public static void init(Context ctx, String uploadUrl, Map<String, String> stringBody,
			Thread.UncaughtExceptionHandler ueh) {
		if (ctx != null && !isInit) {
			mUploadUrl = uploadUrl;
			// The application context is stored because it lives as long as the process, unlike an
			// activity that may be passed in.
			mContext = ctx.getApplicationContext();
			mStringBody = stringBody;

			CrashHandler crashHandler = CrashHandler.getInstance(ctx);
			crashHandler.addHandler(ueh);

			// Debug level with console output and no file output; the log file is still created by
			// configure.
			configure(true, true, false);

			isInit = true;
		}
	}

	public static void upload(boolean isWifiOnly, UploadLogManager.UploadLogListener l) {
		if (mContext == null || TextUtils.isEmpty(mUploadUrl)) {
			Log.d(TAG, "please check if init() or not");
		} else {
			// Returns without calling the listener when offline, or when wifi-only is requested
			// and Wi-Fi is not connected.
			if (!AndroidUtil.isNetworkConnected(mContext)) {
				return;
			}
			boolean isWifiMode = AndroidUtil.isWifiConnected(mContext);
			if (isWifiOnly && !isWifiMode) {
				return;
			}

			UploadLogManager.getInstance().uploadLogFile(mUploadUrl, mStringBody, l);
		}
	}

	public static void configure(boolean debug, boolean console, boolean write) {
		String fileName = PathUtil.getLogFileName(mContext);
		File f = PathUtil.getFileByName(mContext, fileName);
		FileUtil.createNewFile(f);

		final Logger logger = Logger.getRootLogger();
		//----添加Logger输出设备----//

		if(debug)logger.setLevel(Level.ALL);
    	else logger.setLevel(Level.OFF);
		// Clearing the appenders first makes repeated calls replace the outputs instead of
		// stacking duplicates.
		logger.removeAllAppenders();
		if(write){
			PatternLayout pl = new PatternLayout("%d - [%p::%c::%C] - %m%n");
	        
			RollingFileAppender fa;
			try {
				fa = new RollingFileAppender(pl, f.toString());
			} catch (IOException e) {
				throw new RuntimeException("Exception configuring log system", e);
			}
			// With five backups plus the active file, file logging holds at most six files of
			// about 2 MB each.
			fa.setMaxBackupIndex(5);
			fa.setMaximumFileSize(MAX_FILE_SIZE);
			fa.setImmediateFlush(true);
			logger.addAppender(fa);
		}
		if(console){
			ConsoleAppender ca = new ConsoleAppender(new PatternLayout("%d - [%p::%c::%C] - %m%n"));
			logger.addAppender(ca);
		}
	}

	public static Context getContext() {
		return mContext;
	}
}
