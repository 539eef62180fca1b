/*
 * Sends log calls to the log collector library, which is set up once in the static block with an
 * upload address and a map of header values. Each header value is passed through JNIUtil.getSign
 * before it is stored. setDebug forwards only the console and file switches and always enables the
 * collector.
 */
package com.cyvolio.xlgameass.utils;

import android.content.Context;

import com.cyvolio.common.logcollector.Collector;
import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class LogImplXLLogCollector implements LogImpl {
	/**
	 * This field initializer runs before the static block below, which passes it to
	 * Collector.init.
	 */
	private static final String UPLOAD_URL = com.cyvolio.xlgameass.app.HttpSetting.SERVER() + "/UploadUserLog";
	static {
		// Runs once, when the class is first initialized, such as when Log.setPeer creates this
		// backend. The application instance, session id, peer id and version code are read at that
		// moment.
		Context ctx = AssApplication.getInstance();
		Map<String, String> sb = new HashMap<String, String>();
        String Connection = JNIUtil.getSign ("Keep-Alive");
        sb.put("Connection", Connection);
        String XLLocationProtocol = JNIUtil.getSign ("1.0");
        sb.put("XLLocationProtocol", XLLocationProtocol);
        String sessionid = JNIUtil.getSign (ConfigUtil.getSessionId ());
        sb.put("sessionid", sessionid);
        String Commandid = JNIUtil.getSign ("report_appreport_req");
        sb.put("Commandid", Commandid);
        String cid = JNIUtil.getSign("Log.zip");
        sb.put("cid", cid);
        String productid = JNIUtil.getSign ("70");
        sb.put("productid", productid);
        // The version code is turned into a string, e.g. 12 becomes "12", before signing.
        String version = JNIUtil.getSign ("" + Utils.getVersionCode(ctx));
        sb.put("version", version);
        String peerId = JNIUtil.getSign (MemberUtil.getPeerId());
        sb.put("peerid", peerId);

        Collector.init(AssApplication.getInstance(), UPLOAD_URL,
        		sb,
				new Thread.UncaughtExceptionHandler(){
					public void uncaughtException(Thread t, Throwable e){
						// On an uncaught exception, the switches are re-applied with file writing
						// forced on, keeping the app's debug flag and the stored console choice.
						Log.setDebug(AppConfig.isDebug(), Log.getToConsole(), true);
					}
				});
	}
	
	public void d(String tag, String msg) {
		com.cyvolio.common.logcollector.Log.d(tag, msg);
	}
	
	public void i(String tag, String msg) {
		com.cyvolio.common.logcollector.Log.i(tag, msg);
	}

	public void w(String tag, String msg) {
		com.cyvolio.common.logcollector.Log.w(tag, msg);
	}

	public void e(String tag, String msg) {
		com.cyvolio.common.logcollector.Log.e(tag, msg);
	}

	public void v(String tag, String msg) {
		// Verbose messages are sent at info level.
		com.cyvolio.common.logcollector.Log.i(tag, msg);
	}
	
	public void setDebug(boolean debug, boolean consolse, boolean write) {
		// The debug flag is not passed on; the collector's first setting is always true.
		Collector.configure(true, consolse, write);
	}
}
