/*
 * Provides the device and app identifiers used when starting the user SDK: a cached peer id
 * derived from the device, and the installed version code of the app package.
 */
package com.cyvolio.member;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.Log;

public class MemberUtil {
	private static final String TAG = "MemberUtil";

	private static String gPeerId;
	
	public static String getPeerId() {
		// Recomputes while the cache is null or holds the literal text "null". The id is the
		// Android ID, or Build.SERIAL when that is absent, with the hash of the Wi-Fi MAC address
		// appended; for example, "abc" and hash -5 give "abc-5".
		if(gPeerId ==null || gPeerId.equals("null")) {
			try {
	    			Context ctx = AssApplication.getInstance();
	    			String szAndroidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	    			Log.d("tongji", "getPeeidImpl szAndroidID:" + szAndroidID);
	    			if(szAndroidID == null) {
	    					szAndroidID = Build.SERIAL;
	    					Log.d("tongji", "getPeeidImpl seralnum:" + szAndroidID);
	    			}
	    			WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	    			String szMacAddress =  wm.getConnectionInfo().getMacAddress();
	    			if(szMacAddress!=null) {
	    					int hashCode = szMacAddress.hashCode();
	    					szAndroidID += String.valueOf(hashCode);
	    			}
	    			Log.d("tongji", "getPeeidImpl szMacAddress:" + szMacAddress + ",szAndroidID:" + szAndroidID);
				
	    			gPeerId = szAndroidID;
			} catch (Exception e) {
	    			e.printStackTrace();
			}
			
			// If no id was computed, a fixed fallback is cached and returned.
			if(gPeerId == null) {
				gPeerId = "000000000000000"; 
				
			}
		}
		return gPeerId;
	}
	
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try { 
			verCode = context.getPackageManager().getPackageInfo("com.cyvolio.xlgameass", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return verCode;
	}
	
}
