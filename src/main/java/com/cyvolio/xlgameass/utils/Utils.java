/*
 * Static helpers for scanning installed packages and looking up their icons, formatting sizes,
 * showing a shared toast, reading archive and version data, measuring ping latency, saving objects
 * to the app's files directory, building a device id and doing date arithmetic on yyyy-MM-dd
 * strings. getUserInstallApp(PackageManager) fills the shared UserInstallApps list, and the
 * package lookup methods read that list, so they find nothing until a scan has run. Icons, the
 * default bitmap, the toast and the peer id are built on first use and then kept in static fields.
 * Loading the class also loads the native library that backs phonenoHash.
 */
package com.cyvolio.xlgameass.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.model.AppInfo;
import com.cyvolio.xlgameass.model.GameDetail;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;
import com.cyvolio.xlgameass.widget.Toast.ToastFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

	private static String TAG = "Utils";
	static {
        Log.i(TAG, "onCreate3.6 :");
        // Class initialisation fails with UnsatisfiedLinkError if this library cannot be loaded,
        // so every member of this class becomes unusable in that case.
        System.loadLibrary("utils_jni");
        Log.i(TAG, "onCreate3.7 :");
    }
	/**
	 * Shared scan result, empty until getUserInstallApp(PackageManager) runs; each rescan clears
	 * and refills this same list object.
	 */
	public static List<PackageInfo> UserInstallApps;
	/**
	 * Keyed by package name; entries are only added, never removed, so an icon stays cached after
	 * its app changes.
	 */
	public static Map<String, Drawable> AppIcons; // builded while first call
	public static Bitmap DefaultIconBitmap; // builded while first call of getDefaultIconBitmap
	static {
		UserInstallApps = new ArrayList<PackageInfo>();
		AppIcons = new HashMap<String, Drawable>();
		DefaultIconBitmap = null;
	}
	public static native String phonenoHash(Context ctx, String local);

	public static Bitmap getDefaultIconBitmap(Context context)
	{
		if (DefaultIconBitmap == null)
		{
			DefaultIconBitmap = makeDefaultIcon(context);
		}
		return DefaultIconBitmap;
	}

	/**
	 * Returns the cached icon when present; otherwise walks a copy of the scanned list, loads the
	 * matching package's icon and caches it. The loop iterates a snapshot, so the rescan inside it
	 * can replace the shared list without disturbing the iteration. Returns null when the package
	 * is not in the list or its icon loads as null.
	 */
	public static Drawable getIconByPkg(Context context, String pkg)
	{
		Drawable draw = AppIcons.get(pkg);
		if (draw == null)
		{
			for (PackageInfo packageInfo : getUserInstallApp())
			{
				PackageManager pkMgr = context.getPackageManager();
				getUserInstallApp(pkMgr);
				if (packageInfo.packageName.equals(pkg))
				{
					draw = packageInfo.applicationInfo.loadIcon(pkMgr);
					if (draw == null)
					{
						Log.i(TAG, "pkg: "+pkg+", icon is nul why");
						continue;
					}
					else
					{
						Log.i(TAG, "pkg: "+pkg+", icon is not nul");
						AppIcons.put(pkg, draw);
						break;
					}
				}
			}
		}
		return draw;
	}

	/**
	 * Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1, so
	 * each dimension is clamped to at least 1 before drawing the icon onto the bitmap.
	 */
	public static Bitmap makeDefaultIcon(Context context) {
		Drawable localDrawable = context.getPackageManager()
				.getDefaultActivityIcon();
		Bitmap localBitmap = Bitmap.createBitmap(Math.max(
				localDrawable.getIntrinsicWidth(), 1), Math.max(
				localDrawable.getIntrinsicHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		localDrawable.setBounds(0, 0, localBitmap.getWidth(),
				localBitmap.getHeight());
		localDrawable.draw(localCanvas);
		return localBitmap;
	}

	/**
	 * BigDecimal is built from the exact binary value of the double and rounded half-down, so
	 * formatDecimal(1.5, 0) gives "1" and formatDecimal(2.5, 0) gives "2".
	 */
	public static String formatDecimal(double d, int scale) {
		BigDecimal bigDecimal = new BigDecimal(d);
		String result = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_DOWN)
				.toString();
		return result;
	}

	/**
	 * Sizes of 800 MiB (838,860,800 bytes) and above are shown in GB, sizes from 800 KiB (819,200
	 * bytes) upward in MB, and everything smaller in KB. For example 1,048,576 gives "1.00MB" and
	 * 512 gives "0.50KB".
	 */
	public static String formatSize(long len) {
		if (len >= 1024 * 1024 * 800l) {
			return formatDecimal(len * 1.0 / (1024.0 * 1024.0 * 1024.0), 2)
					+ "GB";
		} else if ((len >= 1024 * 100 * 8l) && (len < 1024 * 1024 * 800l)) {
			return formatDecimal(len * 1.0 / 1024.0 / 1024.0, 2) + "MB";
		} else {
			return formatDecimal(len * 1.0 / 1024.0, 2) + "KB";
		}
	}

	/**
	 * Opaque drawables use RGB_565, which needs half the memory of ARGB_8888. The drawable must
	 * report a positive intrinsic width and height, because the bitmap is sized from them
	 * unclamped.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns a copy made under the class lock, so callers can iterate it while another thread
	 * rescans.
	 */
	public synchronized static List<PackageInfo> getUserInstallApp() {
		List<PackageInfo> tmpList = new ArrayList<PackageInfo>();
		tmpList.addAll(UserInstallApps);
		return tmpList;
	}

	/**
	 * Keeps only packages that have a versionName, lack FLAG_SYSTEM and are not the app's own
	 * package. Returns the shared list itself rather than a copy.
	 */
	public synchronized static List<PackageInfo> getUserInstallApp(
			PackageManager pckMan) {
		if (UserInstallApps.size() > 0) {
			UserInstallApps.clear();
		}

		List<PackageInfo> packs = pckMan.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Only display the non-system app info
			if ((p.versionName == null)) {
				continue;
			}

			ApplicationInfo appInfo = p.applicationInfo;
			if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
					&& (!p.packageName.equals("com.cyvolio.xlgameass"))) {

				UserInstallApps.add(p);

			}
		}
		return UserInstallApps;
	}

	/**
	 * Any name starting with "pc." in any case counts as installed without a lookup. Other names
	 * are matched exactly against the last scan, so the result is false until a scan has run.
	 */
	public static boolean isAppInstalled(String pkgname) {
		if (Utils.UserInstallApps != null) {
			if (pkgname.length() > 2) {
				String flag = pkgname.substring(0, 3);
				if (flag.toLowerCase().equals("pc.")) {
					return true;
				}
			}
			for (int i = 0; i < Utils.UserInstallApps.size(); i++) {
				PackageInfo p = Utils.UserInstallApps.get(i);
				if (p.packageName.equals(pkgname)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the label and icon of the first scanned package with this name; returns null when no
	 * scanned package matches.
	 */
	public static AppInfo getIconByPkgname(PackageManager pacMan, String pkgName) {
		AppInfo appInfo = new AppInfo();
		boolean find = false;
		for (PackageInfo packageInfo : Utils.UserInstallApps) {
			if (packageInfo.applicationInfo.packageName.equals(pkgName)) {
				appInfo.setAppLabel(packageInfo.applicationInfo.loadLabel(
						pacMan).toString());
				appInfo
						.setAppIcon(packageInfo.applicationInfo
								.loadIcon(pacMan));
				appInfo.setPkgName(packageInfo.applicationInfo.packageName);
				find = true;
				break;
			}
		}
		if (!find) {
			appInfo = null;
		}
		return appInfo;
	}
	private static SmartToast mToast = null;

	/**
	 * show Toast
	 */
	public static void showToast(int manual, final Context context,
			final String showMsg, final int duration) {
		// Only a value of exactly 1 shows the toast; any other value makes the call do nothing.
		if (manual == 1) {
			showToast(context, showMsg, duration);
		}
	}

	/**
	 * One toast is kept for the whole process. The first call inflates its view with the given
	 * context and duration; later calls only replace the message text, so the first caller's
	 * context and duration stay in use. Any earlier toast is cancelled before this one is shown.
	 */
	public static void showToast(final Context context, final String showMsg,
			final int duration) {
		if (context != null) {
			if (mToast == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.transient_notification, null);
				TextView tv = (TextView) v.findViewById(R.id.message);
				tv.setText(showMsg);
				mToast = ToastFactory.makeText(context, v, duration, 1);
			} else {
				View currentView = mToast.getView();
				TextView tv = (TextView) currentView.findViewById(R.id.message);
				tv.setText(showMsg);
			}
			SmartToast.cancelLastToast();
			mToast.show();
		}
	}

	/**
	 * Points the archive's application info at the file path so the label is loaded from the
	 * archive itself. Returns null when the file cannot be parsed as a package.
	 */
	public static GameDetail apkInfo(String absPath, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath,
				PackageManager.GET_ACTIVITIES);
		GameDetail gd = new GameDetail();
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			appInfo.sourceDir = absPath;
			appInfo.publicSourceDir = absPath;
			String appName = pm.getApplicationLabel(appInfo).toString();
			String version = pkgInfo.versionName;

			gd.setName(appName);
			gd.setVname(version);
			gd.setVcode(pkgInfo.versionCode + "");

		} else {
			return null;
		}
		return gd;

	}

	/**
	 * Joins versionName and versionCode with a dot, e.g. "2.1" and 15 give "2.1.15". Returns an
	 * empty string when the package is not in the last scan.
	 */
	public static String getPkgVersion(String pkgname) {
		String vNameCode = "";
		for (int i = 0; i < Utils.UserInstallApps.size(); i++) {
			PackageInfo p = Utils.UserInstallApps.get(i);
			if (p.packageName.equals(pkgname)) {
				vNameCode = p.versionName + "." + p.versionCode;
				break;
			}
		}
		return vNameCode;
	}

	/**
	 * Has no break, so the last matching entry wins; returns 0 when the package was not scanned.
	 */
	public static int getVersionCode(String pkg) {
		int ver = 0;
		for (int i = 0; i < Utils.UserInstallApps.size(); i++) {
			PackageInfo p = Utils.UserInstallApps.get(i);
			if (p.packageName.equals(pkg)) {
				ver = p.versionCode;
			}
		}
		return ver;
	}

	/**
	 * The pc badge shows only when gd is non-null and its package name starts with "pc." in any
	 * case; a null gd hides both views.
	 */
	public static void ShowIcon(ImageView icon, ImageView pc, GameDetail gd) {
		if (gd != null) {
			icon.setVisibility(View.VISIBLE);
			if (gd.getPkg().length() > 2) {
				String flag = gd.getPkg().substring(0, 3);
				if (flag.toLowerCase().equals("pc.")) {					
					pc.setVisibility(View.VISIBLE);
				} else {
					pc.setVisibility(View.GONE);
				}
			} else {
				pc.setVisibility(View.GONE);
			}

		} else {
			icon.setVisibility(View.GONE);
			pc.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads a string from the app's manifest meta-data and returns null when the key is absent or
	 * the package lookup fails.
	 */
	public static String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = AssApplication.getInstance()
				.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager
					.getApplicationInfo(AssApplication.getInstance()
							.getPackageName(), PackageManager.GET_META_DATA);
			value = applicationInfo.metaData.getString(name);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return (String) value;
	}

	/**
	 * Compares the given string with the full class name of every running service, not with a
	 * package name.
	 */
	public static boolean isServiceRunning(Context context,
			final String apkName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (apkName.equals(service.service.getClassName())) {
				// service is already running!
				return true;
			}
		}
		// service is not running!
		return false;
	}

	/**
	 * 获取当前app的版本号
	 */
	public static String getVerName(Context context) {
		// This looks up the fixed package name "com.cyvolio.xlgameass" and returns "" if the lookup
		// fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.cyvolio.xlgameass", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * Returns 0 when the version cannot be read, since every exception is caught.
	 */
	public static int getVersionCode(Context context) {
		int verCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			verCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}
	
	/**
	 * execute command ping
	 * 
	 * @param host
	 * @return
	 */
	public static int getDelaybyPing(String host) {
		try {
			String cmd = "ping -c 1 -w 3 " + host;
			Log.i(TAG, "cmd : " + cmd);
			Process myProcess = Runtime.getRuntime().exec(cmd);
			InputStream instream = myProcess.getInputStream();// 读取输出流
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(instream, "GBK"));
			String readline = "";
			String results = "";
			while ((readline = bufferReader.readLine()) != null) {
				results = results + readline;
			}
			Log.i(TAG, "execute command result : " + results);
			myProcess.waitFor();
			if (myProcess.exitValue() == 0 && results.length() > 1) {
				String temp = results
						.substring(results.lastIndexOf("=") + 1).trim();
				String temp2 = "";
				String Average = "0";
						

				if (temp != null && temp.length() > 0) {
					temp2 = temp.substring(temp.indexOf("/") + 1);
				}

				if (temp2 != null && temp2.length() > 0) {
					Average = temp2.substring(0, temp2.indexOf("/"));
				}
				return (int) Float.parseFloat(Average);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	
	   /**
	    * Replaces any existing file of that name in the app's files directory. The object must be
	    * Serializable; otherwise the exception is only printed.
	    */
	   public static void saveDiskObject(Context context, String fileName,
	            Object object) {
	        FileOutputStream outstream = null;
	        ObjectOutputStream out = null;
	        try {
	            File file = new File(context.getFilesDir(), fileName);
	            outstream = new FileOutputStream(file);
	            out = new ObjectOutputStream(outstream);
	            out.writeObject(object);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }

	    /**
	     * Load a object from the file.
	     *
	     * @param fileName
	     *            The name of the file to read the object from, relative to this
	     *            instance's {@link android.content.ContextWrapper#getFilesDir()} base path.
	     */
	   public static Object loadDiskObject(Context context, String fileName) {
	        Object object = null;
	        FileInputStream in = null;
	        ObjectInputStream s = null;
	        try {
	           in = context.openFileInput(fileName);
	           s = new ObjectInputStream(in);
	            object = s.readObject();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (in != null) {
	                    in.close();
	                }
	                if (s != null){
	                    s.close();
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return object;
	    }
	   
	   

	   
	   
	   /**
	    * True only when an active network exists and reports itself available.
	    */
	   public static boolean  isConn(Context context){
		      boolean bisConnFlag =false;
		      ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      
		      NetworkInfo network = conManager.getActiveNetworkInfo();  
		      if (network != null) {  
		       bisConnFlag= conManager.getActiveNetworkInfo().isAvailable(); 
		      } 
		      return bisConnFlag;
		}
	   
	   /**
	    * The string "null" marks an id that has not been built yet.
	    */
	   private static String gPeerId = "null";
	   

		/**
		 * Builds the id once from ANDROID_ID, falling back to Build.SERIAL, then appends the
		 * decimal hashCode of the Wi-Fi MAC string, which can be negative. If an exception stops
		 * the build, gPeerId keeps "null", that string is returned, and the next call tries again.
		 */
		public static  String getPeeidImpl() {
			if (gPeerId == null || gPeerId.equals("null")) {

				try {

					String szAndroidID = Settings.Secure.getString(AssApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID); 
					Log.d("tongji","getPeeidImpl szAndroidID:"+szAndroidID);
					if (szAndroidID == null) {
						String seralnum = Build.SERIAL;
						Log.d("tongji","getPeeidImpl seralnum:"+seralnum);
						szAndroidID = seralnum;
					}

					String szMacAddress = "";
					WifiManager wm = (WifiManager) AssApplication.getInstance().getSystemService(
							Context.WIFI_SERVICE);
					
					szMacAddress = wm.getConnectionInfo().getMacAddress();

					if (szMacAddress != null) {
						szAndroidID += String.valueOf(szMacAddress.hashCode());
					}

					Log.d("tongji","getPeeidImpl szMacAddress:"+szMacAddress+",szAndroidID:"+szAndroidID);

					gPeerId = szAndroidID;

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A null result is replaced with a fixed string of zeros, so later calls return
				// that value instead of rebuilding.
				if (gPeerId == null) {
					gPeerId = "000000000000000";
				}

			}
			
			return gPeerId;
			
		}
		
	   /**
	    * Uses the device's default time zone.
	    */
	   public static String getCurDate() {
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		    String date = df.format(new Date());
		    return date;
	   }
		
		//获取当期时间-days
		public static String getDateBefore(int daysbefore) {
			Calendar calendar = Calendar.getInstance();
	        calendar.setTime(new Date());
	        calendar.add(Calendar.DAY_OF_MONTH, -daysbefore);
	        Date dBefore = calendar.getTime();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        String date = sdf.format(dBefore);
	        return date;
		}
	    
		public static int getVersionCode()  {
			int i = 0;
			try {
				PackageInfo pi = AssApplication.getInstance().getPackageManager().getPackageInfo(
						AssApplication.getInstance().getPackageName(), 0);
				i = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Keeps the first three dot-separated parts and appends ".0/24", so "a.b.c.d" becomes
		 * "a.b.c.0/24". Returns null unless there are exactly four parts; the parts themselves are
		 * not checked.
		 */
		public static String getIPSection(String ip)
		{
			String mask = null;
			String[] ipsec = ip.split("\\.");
			Log.i(TAG, "in getIPSection, ip="+ip+", ipsec size="+ipsec.length);
			if (ipsec.length == 4)
			{
				mask = ipsec[0] + "." + ipsec[1] + "." + ipsec[2] + ".0/24"; 
				Log.i(TAG, "mask="+mask);
			}
			return mask;
		}
		
		
		 /**
		  * Returns curDate minus date in whole days, truncated toward zero; a date seven days
		  * before curDate gives 7. Any parse failure returns -1.
		  */
		 public static int diffDate(String curDate, String date){
			 	int days = -1;
			 	try{
			        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			        Calendar cal = Calendar.getInstance();
			        cal.setTime(sdf.parse(curDate));
			        long time1 = cal.getTimeInMillis();
			        cal.setTime(sdf.parse(date));
			        long time2 = cal.getTimeInMillis();
			        long between_days = (time1 - time2) / (1000 * 3600 * 24);
			        days= Integer.parseInt(String.valueOf(between_days));
			 	}catch(Exception e){
			 		e.printStackTrace();
			 	}
		        return days;
		    }
		 
		//通过一个特定的日期来获取前一天
		 public static String getLastDate(String specifiedDate)  
		    {  
		       Calendar c = Calendar.getInstance();  
		       Date date = null;  
		       try  
		       {  
		           date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDate);  
		       }  
		       catch (ParseException e)  
		       {  
		           e.printStackTrace();  
		       }  
		       c.setTime(date);  
		       int day = c.get(Calendar.DATE);
		       // The lenient Calendar turns day 0 into the last day of the previous month, so the
		       // first of a month yields the month before's final day.
		       c.set(Calendar.DATE, day - 1);  
		          
		       String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());  
		       Log.i(TAG, "specifiedDate="+specifiedDate+", dayBefore="+dayBefore);
		       return dayBefore;  
		    }  

}
