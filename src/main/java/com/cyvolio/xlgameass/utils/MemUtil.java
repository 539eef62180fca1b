/*
 * Reads device memory figures and frees memory by killing background processes. Total memory comes
 * from /proc/meminfo in kilobytes, and free memory comes from ActivityManager in bytes.
 * getAvaMemPercentage combines the two. cleanUp measures free memory before and after its kills
 * and returns the gain as a formatted size.
 */
package com.cyvolio.xlgameass.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.cyvolio.xlgameass.core.download.common.DownloadCommon;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemUtil {
	private static final String TAG = "MemUtil";
	
	/**
	 * getAvaMemPercentage: 获取手机可用内存百分比<br/>
	 * @param context
	 * @return
	 */
	public static int getAvaMemPercentage(Context context){
		// Total is in kB and free memory is in bytes, so total is scaled by 1024 first. E.g.
		// 2,000,000 kB total and 1,024,000,000 bytes free give 1,024,000,000*100/2,048,000,000 =
		// 50. If meminfo yields 0, the long division throws ArithmeticException.
		long totalMem = getTotalMemory() * 1024;
		long availMem = getAvailMemory(context);
		int percentage = (int)(availMem*100 / totalMem);
		return percentage;
	}
	
   /**
    * 手机内存总量, 以kb为单位
    * @return
    */
	public static long getTotalMemory() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		long totalMemory = 0;
		String str2;
		BufferedReader localBufferedReader = null;
		try {
			FileReader localFileReader = new FileReader(str1);
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Stops at the first line that yields a nonzero MemTotal. If none does, or reading
			// throws, 0 is returned.
			while ((str2 = localBufferedReader.readLine()) != null) {
				totalMemory = getTotalMemInMeminfo(str2);
				if (totalMemory!=0) break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				localBufferedReader = null;
			}
		}
		return totalMemory;
	}
	
	/**
	 * 获取内存信息字符串，提取kb数
	 * @param memString
	 * @return
	 */
	private static long getTotalMemInMeminfo(String memString){
		// Lowercasing and removing spaces turn a line like "MemTotal:    2048000 kB" into
		// "memtotal:2048000kb", where group 2 is 2048000. Any other line gives 0.
		memString = memString.toLowerCase();
		memString = memString.replace(" ", "");
		long totalMemInKb = 0;
		String p = "(memtotal:)([0-9]+)(kb)";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(memString);
        if (matcher.find()) {
        	String totalMemStr = matcher.group(2);
        	totalMemInKb = Long.valueOf(totalMemStr);		
        }
        return totalMemInKb;
	}

	/**
	 * 获取手机剩余内存值
	 * @param context
	 * @return
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return mi.availMem;
	}
	
	/**
	 * 清理后台进程,并返回释放的内存大小
	 * @param context
	 * @param exceptPkgs 排除的应用包名
	 * @return
	 */
	public static String cleanUp(Context context, List<String> exceptPkgs) {
		String curPkg = context.getPackageName();
		// The caller's own package is added so it is never killed. This changes the list passed
		// in, so that list must accept add.
		if (!exceptPkgs.contains(curPkg)){
			exceptPkgs.add(curPkg);
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		am.getRunningServices(100);
		
		long beforeMem = getAvailMemory(context);
		Log.d(TAG, "----------- memory before clean: " + beforeMem);
		
		int count = 0;	//清理数量
		
		if (infoList != null){
			for (int i = 0; i < infoList.size(); ++i) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);
	
				int importance = appProcessInfo.importance;
				String[] pkgList = appProcessInfo.pkgList;
				Log.d(TAG, "" + i + ") process=" + appProcessInfo.processName + " imp=" + importance + " cnt=" + pkgList.length);
				
				// Larger importance values mean less important. Only processes ranked below
				// visible, such as service or cached ones, are touched; foreground and visible
				// ones are left alone.
				if (importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					for (int j = 0; j < pkgList.length; ++j) {//pkgList 得到该进程下运行的包名
						String pkg = pkgList[j];
						boolean kill = true;
						
						if (exceptPkgs.contains(pkg)){
							kill = false;
						}

						Log.d(TAG, "pkg=" + pkg + " kill=" + kill);
						
						// count rises once per kill request on a package, so a package listed
						// under several processes is counted each time.
						if (kill){
							am.killBackgroundProcesses(pkgList[j]);
							count++;
						}
					}
				}
			}
		}
		
		long afterMem = getAvailMemory(context);
		Log.d(TAG, "----------- memory after clean: " + afterMem);
		
		String cleared = "清理了" + count + "个进程";
		long prevMem = afterMem - beforeMem;
		// A drop in free memory is reported as a gain of 0 rather than a negative size.
		if (prevMem<0){
			prevMem = 0;
		}
		// The returned string is the formatted memory gain from DownloadCommon.getAppSize, not the
		// kill count.
		String size = DownloadCommon.getAppSize(prevMem).toString();
		return size;
	}
}
