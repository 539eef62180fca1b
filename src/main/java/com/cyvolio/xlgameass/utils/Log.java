/*
 * Static logging facade that forwards every level call to one LogImpl held in IMPL, chosen by
 * setPeer and starting as the logcat backend. setDebug hands the switches to that backend and
 * stores the console and file choices through ConfigUtil. getToConsole and getToFile read those
 * choices back, treating a stored 0 as unset and replacing it with a default. il splits long text
 * into several info lines.
 */
package com.cyvolio.xlgameass.utils;

import com.cyvolio.xlgameass.app.AppConfig;

public class Log {
    private static LogImpl IMPL = new LogImplLogcat();

    public enum PEER{
        PEER_LOGCAT,
        PEER_XLLOGCOLLECTOR
    }
    
    /**  
     * 设置  
     *   
     * @param debug  
     *            是否开启调试  
     * @param consolse  
     *            是否屏幕调试信息  
     * @param write  
     *            是否写入日志文件  
     */  
    public static void setDebug(boolean debug, boolean consolse, boolean write) {
    	if (IMPL == null)
    		throw new IllegalArgumentException("plz call setPeer at first!");
        
    	// The backend is updated first, then both switches are stored as 1 or 2. 0 is never
    	// written here, so it keeps meaning "not set yet" for the getters.
    	IMPL.setDebug(debug, consolse, write);
    	
    	// 1: 开启, 2: 关闭
    	ConfigUtil.setWriteLogToConsole(consolse ? 1 : 2);
    	ConfigUtil.setWriteLogToFile(write ? 1 : 2);
    }
    
    /**select the log implementation by [peer]*/
    public static void setPeer(PEER peer) {
    	// Each switch creates a new backend with its own state. The logcat one starts with output
    	// off, so setDebug has to be called again after setPeer.
    	switch(peer) {
    	case PEER_LOGCAT:
    		IMPL = new LogImplLogcat();
    		break;
    	case PEER_XLLOGCOLLECTOR:
    		IMPL = new LogImplXLLogCollector();
    		break;
    	}
    }
    
	public static boolean getToConsole() {
    	int c = ConfigUtil.getWriteLogToConsole();
    	boolean toConsole;
        // With no stored choice, console output follows AppConfig.isDebug() and that result is
        // saved, so later calls read 1 or 2.
        if (c == 0) {
        	toConsole = AppConfig.isDebug();
            ConfigUtil.setWriteLogToConsole(toConsole ? 1 : 2);
        } else if (c == 1){
        	toConsole = true;
        } else {
        	toConsole = false;
        }
        
        return toConsole;
	}
	
	public static boolean getToFile() {
    	int f = ConfigUtil.getWriteLogToFile();
    	boolean toFile;
    	// Unlike the console switch, an unset file switch defaults to off and is saved as 2.
    	if (f == 0){
			toFile = false;
			ConfigUtil.setWriteLogToFile(toFile ? 1 : 2);
    	}else if(f == 1){
    		toFile = true;
    	}else{
    		toFile = false;
    	}
    	
    	return toFile;
	}
	
	public static void d(String tag, String msg) {
		IMPL.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		IMPL.i( tag, msg);
	}
	
	public static void w(String tag, String msg) {
		IMPL.w( tag, msg);
	}
	
	public static void e(String tag, String msg) {
		IMPL.e( tag, msg);
	}
	
	public static void v(String tag, String msg) {
		IMPL.v( tag, msg);
	}
	
	public static String getStackTraceString(Exception e) {
	    return android.util.Log.getStackTraceString(e);
	}
	
	private static final int CHUNK_SIZE = 500;

	public static void il(String tag, String msg) {
		// Sends msg through i in pieces of at most CHUNK_SIZE characters; e.g. 1200 characters
		// give 0–500, 500–1000 and 1000–1200. An empty msg logs nothing, and a null msg throws
		// NullPointerException.
		for( int i =0; (i * CHUNK_SIZE)<msg.length(); i++ ){
		    int start = i * CHUNK_SIZE;
		    int end = i * CHUNK_SIZE + CHUNK_SIZE;
		    boolean leave = false;
		    if( end > msg.length() ){
		        end = msg.length();
		        leave = true;
		    }
		    String part = msg.substring(start, end);
		    i(tag, part);
		    // A short last piece ends the loop here. A length that is an exact multiple, e.g.
		    // 1000, ends through the loop condition instead once i reaches 2.
		    if( leave ) break;  // finished
		}
	}
}
