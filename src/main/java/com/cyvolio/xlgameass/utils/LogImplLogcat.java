/*
 * Writes to Android logcat. Nothing is written until setDebug turns output on, since debug starts
 * false.
 */
package com.cyvolio.xlgameass.utils;

public class LogImplLogcat implements LogImpl {
	private static final String FILTER = "xlgameass:"; 
	
	private boolean debug = false;
	
	public void d(String tag, String msg) {  
        if (debug) {  
            // The tag is repeated inside the message after the shared FILTER prefix, so tag "Net"
            // and msg "ok" log "xlgameass:Net:ok".
            android.util.Log.d(tag, FILTER + tag + ":" + msg);
        }
	}
	
	public void i(String tag, String msg) {  
        if (debug) {  
            android.util.Log.i(tag, FILTER + tag + ":" + msg);
        }
	}

	public void w(String tag, String msg) {  
		if (debug) {  
			android.util.Log.w(tag, FILTER + tag + ":" + msg);
        }
	}

	public void e(String tag, String msg) {  
		if (debug) {  
			android.util.Log.e(tag, FILTER + tag + ":" + msg);
        }
	}

	public void v(String tag, String msg) {  
		if (debug) {  
			android.util.Log.v(tag, FILTER + tag + ":" + msg);
        }
	}
	
	public void setDebug(boolean debug, boolean consolse, boolean write) {
		// Output needs both the debug and console switches. The write switch has no effect on this
		// backend.
		this.debug = debug && consolse;
	}
}
