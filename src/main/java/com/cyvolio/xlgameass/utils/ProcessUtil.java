/*
 * Finds running app processes through ActivityManager by package name and asks the system to kill
 * background ones. getProcessImportance reads a package's importance, with 0 meaning no running
 * process lists it. killProcess uses that value to decide whether to call killBackgroundProcesses.
 * asyncKillProcess calls killProcess, then polls whetherProcessExists on a Timer thread every 100
 * ms. It posts one result back through a Handler on the calling thread: success when the package
 * is gone, or failure after about 3 s.
 */
package com.cyvolio.xlgameass.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessUtil {
	private static final String TAG = "ProcessUtil";

	/**
	 * Passes each running process's name to killBackgroundProcesses as if it were a package name;
	 * the system only acts on processes it treats as background.
	 */
	public static void killAllProcess(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for(RunningAppProcessInfo p : list){
			am.killBackgroundProcesses(p.processName);
		}
	}
	/**
	 * @Description: 结束指定包名的进程
	 * @param context
	 * @param pkgName 
	 * @return: 返回值说明：false结束的操作没执行，或者执行了没起作用，true说明操作已执行
	 */
	public static boolean killProcess(final Context context, final String pkgName) {
		boolean ret = false;
		
		int importance = getProcessImportance(context, pkgName);
		if (importance < 0) {
			ret = false;
		} else if (importance == 0) {
			// No process lists the package, so the method reports success without sending any kill
			// request.
			return true; //本身就不存在, 返回true代表执行了killing操作.
		} else if (importance > 200) { //非实时优先级
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(pkgName);
			// True means only that the request was sent; asyncKillProcess checks whether the
			// process actually exits.
			ret = true;
		} else {
			ret = false;
		}
		Log.i(TAG, "killProcess pkg="+pkgName+" importance="+importance+" ret="+ret);
		
		return ret;
	}


	/**
	 * @Description: 获取指定包名的进程的优先级
	 * @param context
	 * @param pkgName
	 * @return: 返回值说明：0代表该进程不存在，>0进程优先级
	 */
	public static int getProcessImportance(final Context context,
			final String pkgName) {
		// 0 serves both as "not running" and as the answer for a null context or empty package
		// name.
		int ret = 0;

		if (context == null || TextUtils.isEmpty(pkgName)) {
			return ret;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		if (apps != null ) {
			// The loop does not stop at a match, so the last matching process wins. For example,
			// if processes with importance 100 and then 400 both list the package, 400 is
			// returned.
			for (int i = 0; i < apps.size(); i++) {
				boolean bHasPkg = false;
				RunningAppProcessInfo appProcessInfo = apps.get(i);
				int importance = appProcessInfo.importance; // 优先级
				String[] appPkgList = appProcessInfo.pkgList;
				for (int j = 0; j < appPkgList.length; j++) {
					String appPkg = appPkgList[j];
					if (appPkg.equals(pkgName)) {
						bHasPkg = true;
					}
				}
				if (bHasPkg) {
					ret = importance;
				}
			}
		}

		return ret;
	}
	
	/**
	 * @Description: 异步Kill程序并返回结果
	 * @param context	调用的上下文
	 * @param pkgName	目标process对应的包名
	 * @param listener	异步得到结果调用的listener
	 */
	public static void asyncKillProcess(final Context context,
			final String pkgName, final KillProcessListener listener) {
		if (context == null || TextUtils.isEmpty(pkgName) || listener == null) {
			return;
		}
		
		// The kill is attempted synchronously; if it was refused, the listener gets a failure at
		// once and no polling starts.
		boolean result = killProcess(context, pkgName);
		if (!result){
			listener.onResult(false, "权限不够。");
		} else {
			// new Handler() binds to the calling thread's Looper, so results arrive on that
			// thread, which must have a Looper.
			final Handler handler = new Handler();
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				private int waitCount = 30; // 30 checks at 100 ms intervals, about 3 s

				@Override
				public void run() {
					// Runs on the Timer's background thread, so only the posted runnables touch
					// the listener.
					boolean whetherExists = whetherProcessExists(context, pkgName);
					if (!whetherExists) {
						Runnable run = new Runnable() {

							@Override
							public void run() {
								listener.onResult(true, "");
								timer.cancel();
							}
						};
						// Cancelling before posting keeps later ticks from posting a second
						// result; the cancel inside the runnable repeats it.
						timer.cancel();
						handler.post(run);
					} else {
						waitCount--;
						// Only ticks that still find the package count down; the 30th such tick
						// brings waitCount to 0 and posts the timeout.
						if (waitCount <= 0) {
							Runnable run = new Runnable() {

								@Override
								public void run() {
									listener.onResult(false, "超时");
									timer.cancel();
								}
							};
							timer.cancel();
							handler.post(run);
						}
					}
				}
			};
			// The first check runs after 100 ms, then every 100 ms, until a result is posted.
			timer.schedule(task, 100L, 100L);
		}
	}
	
	public interface KillProcessListener{
		/**
		 * callback method, for receiving whether killing pkgName succeeded.
		 * @param isAlreadyKillSuccess true for success. false for fail.
		 */
		void onResult(boolean isAlreadyKillSuccess, String errorMsg);
	}

	/**
	 * Returns at the first process whose package list contains pkgName, ignoring importance.
	 */
	private static boolean whetherProcessExists(final Context context,
			final String pkgName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean whetherExists = false;
		List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		if (apps != null ) {
			for (int i = 0; i < apps.size(); i++) {
				RunningAppProcessInfo appProcessInfo = apps.get(i);
				String[] appPkgList = appProcessInfo.pkgList;
				for (int j = 0; j < appPkgList.length; j++) {
					String appPkg = appPkgList[j];
					if (appPkg.equals(pkgName)) {
						whetherExists = true;
						return whetherExists;
					}
				}
			}
		}
		return whetherExists;
	}
}
