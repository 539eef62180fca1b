/*
 * Keeps a per-day list of downloaded game packages as a disk object under "gamehasdownload",
 * stored as "day:pkg" entries joined by ";", where day is the day of the month. getStatus combines
 * that list with the installed apps and the download history. It returns 2 when a listed package
 * is installed, 1 when a history task's apk has recommended value 2, and 0 otherwise, while 3 is
 * returned without any check. All state is static. SetActivity must be called before any method
 * that reads or writes the disk object, because each one goes through the fragment's activity.
 */
package com.cyvolio.xlgameass.logic;

import com.cyvolio.xlgameass.activity.GamelistFragment;
import com.cyvolio.xlgameass.core.download.DownloadManager;
import com.cyvolio.xlgameass.core.download.LoadTask;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DLGameTask{
	private static DLGameTask INSTANCE;
	private static String TAG = "DLGameTask";
	private static int status = 0;
	private static GamelistFragment glistfragment; 
	private static ArrayList<String> pkglist = new ArrayList<String>();
	/**
	 * Set by getStatus to the first installed package found in today's list and returned by
	 * getPkg; it is not reset when a later check finds nothing installed.
	 */
	private static  String apk = "";
	
	private DLGameTask(){
	}
	
	public static void SetActivity(GamelistFragment activty){
		glistfragment = activty;
	}
		
	public static DLGameTask getInstance()
	{
		if(INSTANCE==null) {
			INSTANCE = new DLGameTask();
		}
		return INSTANCE;
	}	
	
	/**
	 * Setting 0 also empties pkglist. Setting 3 makes getStatus return 3 without checking
	 * anything, until the status is changed again.
	 */
	public static void setStatus(int s){
		status = s;
		if(s == 0)
			pkglist.clear();
	}
	
	public static int getStatus(){
		Log.i(TAG, "now get status ,old status is " + status);
		if(status == 3)
			return status;
		
		boolean  bIsInstalled = false;
		
		//1、判断是否已经安装
		ArrayList<String> gameList = GetDlgamelist();
		if(gameList != null)
			for(int i = 0 ; i < gameList.size() ; i ++){
				String pkg = gameList.get(i);
				// The first installed package wins: status becomes 2 and the package is remembered
				// for getPkg.
				if(Utils.isAppInstalled(pkg)){
					Log.i(TAG, "has installed, pkg is " + pkg);
					status = 2;
					bIsInstalled = true;
					apk = pkg;
					break;
				}
			}
		
		if(!bIsInstalled){
			Log.i(TAG,"not has installed");
			//2、判断是否已经在下载
			boolean IsDling = false;
			List<LoadTask> tasks = DownloadManager.getAllHistoryTask();
			for(int i = 0 ; i< tasks.size() ; i++){
				LoadTask task = tasks.get(i);
				// This local apk shadows the static field, so the history loop never changes what
				// getPkg returns.
				String apk = task.getUrlParam().getApkName();
						
				Log.i(TAG, "apk is " + apk);
				int isRecommended = 0;
				try{
					// An exception from the lookup counts as not recommended (0). Only the value 2
					// counts as downloading, and DownloadParamContainer stores 2 when the server
					// sends 1.
					isRecommended = ConfigUtil.getIsRecommended(apk);
					Log.i(TAG, "isRecommended is " + isRecommended);
				}catch(Exception e){
					e.printStackTrace();
					isRecommended = 0;
					Log.i(TAG, "isRecommended is " + isRecommended);
				}
				
				if(isRecommended == 2){
					Log.i(TAG, "has download");
					IsDling = true;
					break;
				}
			}
			
			if(IsDling){
				status = 1;
			}
			else{
				Log.i(TAG,"not has download");
				status = 0;
			}
		}
		
		return status;
	}
	
	private static ArrayList<String> GetDlgamelist(){
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
	
		ArrayList<String> Gamelist = new ArrayList<String>();
		
		// Example: on the 7th, "7:com.a;6:com.b;7:com.c" yields [com.a, com.c]. Only the day of
		// the month is compared, so an entry from the same day of an earlier month also matches.
		String strSetting =  (String) Utils.loadDiskObject(glistfragment.getActivity(), "gamehasdownload");
		Log.i(TAG,"last string is " + strSetting);
		if(strSetting == null || strSetting.isEmpty())
			return Gamelist;
		
		String[] dlgameStrings = strSetting.split(";");
		if(dlgameStrings == null || dlgameStrings.length < 1)
			return Gamelist;
		
		for(int i = 0 ; i < dlgameStrings.length ; i++){
			String timedlgame = dlgameStrings[i];
			String[] timeapks = timedlgame.split(":");
			
 			if(timeapks == null || timeapks.length <= 0)
 				 continue;
			
			//判断是否有今天的游戏数据
			if(timeapks[0].equals(day+"")){
				String pkg = timeapks[1];
				Log.i(TAG,"findtoday day is " + day + ", apk is " + pkg);
				Gamelist.add(pkg);
			}
		}
		
		return Gamelist;
	}
	
	
	/**
	 * Uses the same parsing as GetDlgamelist and returns true as soon as one of today's entries
	 * names apk.
	 */
	private static boolean HasDownload(String apk){
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
	
		String strSetting =  (String) Utils.loadDiskObject(glistfragment.getActivity(), "gamehasdownload");
		Log.i(TAG,"last string is " + strSetting);
		if(strSetting == null || strSetting.isEmpty())
			return false;
		
		String[] dlgameStrings = strSetting.split(";");
		if(dlgameStrings == null || dlgameStrings.length < 1)
			return false;
		
		for(int i = 0 ; i < dlgameStrings.length ; i++){
			String timedlgame = dlgameStrings[i];
			String[] timeapks = timedlgame.split(":");
			
 			if(timeapks == null || timeapks.length <= 0)
 				 continue;
			
			//判断是否有今天的游戏数据
			if(timeapks[0].equals(day+"")){
				Log.i(TAG,"findtoday day is " + day + ", apk is " + apk);
				if(timeapks[1].equals(apk)){
					return true;
				}
			}
		}
		
		return false;
	}

	public static String getPkg(){
		return apk;
	}
	/**
	 * Rewrites the record so that it keeps only today's entries and ends with the new "day:apk"
	 * entry, without checking for duplicates. Example: on the 7th, "6:com.b;7:com.a" plus com.c
	 * becomes "7:com.a;7:com.c". Calling it twice with the same apk stores two entries.
	 */
	public static void setHasDownload(String apk){
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
	
		String strSetting =  (String) Utils.loadDiskObject(glistfragment.getActivity(), "gamehasdownload");
		Log.i(TAG,"last string is " + strSetting);
		
		String strNewString = "";
		
		// 只保留今天的记录
		if(strSetting != null && !strSetting.isEmpty()){
			String[] dlgameStrings = strSetting.split(";");
			
			for(int i = 0 ; i < dlgameStrings.length ; i++){
				String timedlgame = dlgameStrings[i];
				String[] timeapks = timedlgame.split(":");
				
	 			if(timeapks == null || timeapks.length <= 0)
	 				 continue;
				
				//判断是否有今天的游戏数据
				if(timeapks[0].equals(day+"")){
					strNewString += dlgameStrings[i];
					strNewString += ";";
				}
			}
		}
		
		// The new entry goes last with no trailing ";". Earlier entries keep their ";" separators.
		strNewString += day;
		strNewString += ":";
		strNewString += apk;
		
		Log.i(TAG,"new string is " + strNewString);
		Utils.saveDiskObject(glistfragment.getActivity(), "gamehasdownload", strNewString);
	}
	
	public static void init(){
		
	}
	
    /**
     * Unlike the other methods it needs the instance. It keeps today's entries whose package
     * differs from strPkg, each followed by ";", so entries from other days are dropped too.
     * Example: on the 7th, "6:com.b;7:com.a;7:com.c" without com.a saves "7:com.c;". If nothing
     * remains, "" is saved.
     */
    public  void DelSuccesspkg(String strPkg) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
	
		String strSetting =  (String) Utils.loadDiskObject(glistfragment.getActivity(), "gamehasdownload");
		Log.i(TAG,"last string is " + strSetting);
		
		String strNewString = "";
		
		if(strSetting != null && !strSetting.isEmpty()){
			String[] dlgameStrings = strSetting.split(";");
			
			for(int i = 0 ; i < dlgameStrings.length ; i++){
				String timedlgame = dlgameStrings[i];
				String[] timeapks = timedlgame.split(":");
				
	 			if(timeapks == null || timeapks.length <= 0)
	 				 continue;
				
				//判断是否有今天的游戏数据
				if(timeapks[0].equals(day+"") && !timeapks[1].equals(strPkg)){
					strNewString += dlgameStrings[i];
					strNewString += ";";
				}
			}
		}
		
		Log.i(TAG,"new string is " + strNewString);
		Utils.saveDiskObject(glistfragment.getActivity(), "gamehasdownload", strNewString);
	}
    
}
