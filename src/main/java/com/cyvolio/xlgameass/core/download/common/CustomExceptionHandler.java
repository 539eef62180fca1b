/*
 * Uncaught-exception hook that writes a text report through DownloadCommon.writeDumpInfo and then
 * hands the exception on to the previous default handler.
 */
package com.cyvolio.xlgameass.core.download.common;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomExceptionHandler";
    private Thread.UncaughtExceptionHandler mDefaultUEH;  
	  
    /**
     * Captures the default handler when constructed, so build this before installing it as the
     * default, or it would capture and call itself.
     */
    public CustomExceptionHandler() {  
        this.mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();  
    }  
  
    @Override  
    public void uncaughtException(Thread t, Throwable e) {  
    	StackTraceElement[] arr = e.getStackTrace();  
        String report = e.getMessage();  
          
        report += "\n"; 
        for (int i = 0; i < arr.length; i++) {  
            report += arr[i].toString() + "\n";  
        }  
          
        DownloadCommon.writeDumpInfo(report);
        mDefaultUEH.uncaughtException(t, e);  
    }
}
