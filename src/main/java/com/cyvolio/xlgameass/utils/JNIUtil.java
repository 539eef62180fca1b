/*
 * Declares static native methods implemented in the jni_util library, which the static block loads
 * on the class's first use. The log collector setup passes each of its header values through
 * getSign.
 */
package com.cyvolio.xlgameass.utils;

public class JNIUtil {	
        public native static String encryptstringJNI(String s);

        public native static String decodestringJNI(String s);

        public native static String getSystemProperty(String propName);

        public native static String getTimestamp();

        public native static String GetCheck(String infohash, String userid, String url, String timestamp, String protocol);

        public native static String getAcckey();

        public native static String GetTA();

        public native static String GetCA();

        public native static String getSign(String path);

	static { 
		// Loading runs during class initialization, before any native method can be reached. If it
		// fails, initialization fails and none of these methods can be used.
		System.loadLibrary("jni_util"); 
	} 
}
