/*
 * Keeps static, process-wide game state: a list and a map of server-described games, and a map of
 * apps marked as added that is persisted as one package string. reqLocalGameList sends the
 * user-installed package names and, in its callback, fills the list and map, then reports to the
 * Handler as message 100 with arg1 0 or -1. GetLocalAddApps reads back what SaveLocalAddApps
 * wrote, but only while the in-memory map is empty. The collections are handed out directly, so a
 * caller's changes are seen by every other caller.
 */
package com.cyvolio.xlgameass.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.Log;
import com.cyvolio.xlgameass.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGameList {
	/**
	 * The map and the list hold the same GameDetail objects, with the map keyed by package name;
	 * SetGameList swaps both references at once.
	 */
	private static Map<String,GameDetail> mapGameInfo = new HashMap<String,GameDetail>();
	private static List<GameDetail> listGameInfo = new ArrayList<GameDetail>();
    private static String             TAG          = "LocalGameList";
    private static List<RecmdGInfo> m_rmdGlist;
    private static List<AppGameInfo>     m_AppInfos;
    private static Map<String, AppGameInfo> m_ChangeAppInfos = new HashMap<String, AppGameInfo>();
    private static int nState = 0;
   
    public static void SetCmdGlist(List<RecmdGInfo> rcmdList) {    	
    	m_rmdGlist = rcmdList;
    } // end of SetCmdGlist.
    
    public static void SaveChangeAppInfos(Map<String, AppGameInfo> appInfos) {
    	m_ChangeAppInfos = appInfos;
    } // end of SaveChangeAppInfos.
    
    public static Map<String, AppGameInfo> GetChangeAppInfos() {
    	return m_ChangeAppInfos;
    }  // end of GetChangeAppInfos.
    
    /**
     * Joins with ';' the keys whose entries have bIsAdd set and stores the result under
     * "localaddgame"; entries that are not added are left out.
     */
    public static void SaveLocalAddApps(Context ctx) {
    	String strPkgs = "";
    	int i = 0;
    	for(Map.Entry<String, AppGameInfo> entry : m_ChangeAppInfos.entrySet()) {
    		 String pkg = entry.getKey();
    		 AppGameInfo ag = entry.getValue();
    		 if(ag.bIsAdd == true) {  // 将添加的游戏包名存起来.
    			strPkgs += pkg;    			
    			// i counts only added entries but is compared with the size of the whole map: for
    			// entries a and b (added) and c (not added), this gives "a;" then "a;b;".
    			if(i < m_ChangeAppInfos.size() - 1) {
    				strPkgs += ";";
    			}
    			i++;
    		 } // end of if. 
    	} // end of for.
    	
    	Utils.saveDiskObject(ctx, "localaddgame", strPkgs);
    } // end of SaveLocalAddApps.
    
   
    /**
     * Returns the shared map. Only when it is empty does it rebuild one entry for each saved name
     * that is still installed, using the installed label and icon and with bIsAdd set.
     */
    public static Map<String,AppGameInfo> GetLocalAddApps(Context ctx) {
    	if(m_ChangeAppInfos.isEmpty()) {       			
	    	String strPkgs = (String)Utils.loadDiskObject(ctx, "localaddgame");
	    	Log.i(TAG, "updatemyaddgamelist strPkgs is " + strPkgs);
			if (strPkgs != null && !strPkgs.isEmpty()) {
				// String.split drops trailing empty strings, so a trailing ';' adds no empty
				// package name.
				String[] gamePkgs = strPkgs.split(";");
				Log.i(TAG, "updatemyaddgamelist gamePkgs size  is " + gamePkgs.length);				
				PackageManager pkMgr = ctx.getPackageManager();
				AppGameInfo ag;
				String localname;
				String pkg;
				Drawable appIcon;
				// The one-argument call with the package manager comes before the no-argument form
				// is iterated; reqLocalGameList keeps the same order.
				Utils.getUserInstallApp(pkMgr);
				for (PackageInfo packageInfo : Utils.getUserInstallApp()) {
					pkg = packageInfo.packageName;
					for(int i = 0; i < gamePkgs.length; ++i) {
						if(pkg.equals(gamePkgs[i])) {
							Log.i(TAG, "updatemyaddgamelist find pkg is " + pkg);
							ag = new AppGameInfo();
							ag.pkg = pkg;
							localname = packageInfo.applicationInfo.loadLabel(pkMgr).toString();
							appIcon = packageInfo.applicationInfo.loadIcon(pkMgr);
							ag.name = localname;
							ag.draw = appIcon;
							ag.bIsAdd = true;						
							m_ChangeAppInfos.put(pkg, ag);
							break;
						} // end of if.
					} // end of for.				
				} // end of for.								
			} // end of if.								
    	} // end of if.
    	return m_ChangeAppInfos;
    } // end of GetLocalAddApps.
    
   public static List<GameDetail> GetLoadGameList2() {
    	
    	return listGameInfo;
    }

   public static Map<String,GameDetail> GetLoadGameList() {
   	
   	return mapGameInfo;
   }
   
	public static void SetGameList(List<GameDetail> list2, Map<String,GameDetail> map2) {
		listGameInfo = list2;
		mapGameInfo = map2;
	}
	
    /**
     * Posts the JSON of a QueryGameInfoRequest that lists every user-installed package name.
     * Callers see the list and map empty until the callback refills them.
     */
    public static void reqLocalGameList(final Context ctx, final Handler handler) {
    	QueryGameInfoRequest query_game_list_without_phoneno_req = new QueryGameInfoRequest();
		Log.i(TAG, "onCreate3 :");
		PackageManager pkMgr = ctx.getPackageManager();		
		Utils.getUserInstallApp(pkMgr);
		for (PackageInfo packageInfo : Utils.getUserInstallApp()) {
			query_game_list_without_phoneno_req.getGame_list().add(packageInfo.packageName);
		}

		Gson gson = new Gson();
		String jsStr = gson.toJson(query_game_list_without_phoneno_req);
		Log.i(TAG, "send to jsonStr is :" + jsStr);
				
		ReqCommon req = new ReqCommon(true, new Bundle(), new RequestBase.OnRequestResponse() {
			
			@Override
			public void onResponse(Object response, int errorCode, String errorMsg) {
				QueryGameInfoResponse query_game_info_resp = null;
				// A null response, a non-zero error code, a missing "json" string, or any
				// exception while parsing or walking the list sets nState to -1.
				if(response == null) {					
					LocalGameList.nState = -1;				
				} else if(errorCode == 0) {
				    String jsstring = ((Bundle) response).getString("json");
		    		Gson gson = new Gson();
		    		Log.i(TAG, "jsstring is " + jsstring);
				    if (jsstring != null) {
				    	try {
				    		query_game_info_resp = gson.fromJson(jsstring,
					    			QueryGameInfoResponse.class);							
							Log.i(TAG, " json gamelist ok ");							
							List<GameDetail> game_detail_list = query_game_info_resp.getGame_list();							
							int i;
							GameDetail  gd;
					    	PackageManager pkMgr = ctx.getPackageManager();
					    	String localname;
					    	Drawable icon;
					    	Utils.getUserInstallApp(pkMgr);
							for (i = 0; i < game_detail_list.size(); ++i) {
								gd = game_detail_list.get(i);
								// Entries with an empty package name are skipped. Every other
								// entry is added; only installed packages get the local label and
								// icon, and the rest keep the server name.
								if (gd.getPkg().length() != 0) {
									Log.i(TAG, "local gamelist now gamename is  "
											+ gd.getName() + ", pkgname is "
											+ gd.getPkg());									
									for (PackageInfo packageInfo : Utils.getUserInstallApp()) {										
										if (packageInfo.packageName
												.equals(gd.getPkg())) {																						
											localname = packageInfo.applicationInfo
													.loadLabel(pkMgr)
													.toString();										
											icon = packageInfo.applicationInfo
													.loadIcon(pkMgr);
											if (icon == null) {
												Log.i(TAG, "gamename: "
														+ localname
														+ ", icon is nul why");
											} else {
												Log.i(TAG, "gamename: "
														+ localname
														+ ", icon is not nul");
											}
											gd.setIcon(icon);
											gd.setName(localname);
											Log.i(TAG,
													"local gamename is "
															+ localname
															+ ", svr name is "
															+ gd.getName());
										}
									}									
									// A package name that the server sends twice is added to the
									// list twice, but in the map the later entry replaces the
									// earlier one.
									listGameInfo.add(gd);
									mapGameInfo.put(gd.getPkg(), gd);									
								} // end of if.
							} // end of for.							
							
				    		LocalGameList.nState = 0;
				    	} catch(Exception e) {
				    		e.printStackTrace();
				    		LocalGameList.nState = -1;
				    	}
				    } else { // end of if.
				    	LocalGameList.nState = -1;
				    }
				} else {
					LocalGameList.nState = -1;
				}
				
				Log.i(TAG, "nState is " + LocalGameList.nState);
				Message msg = new Message();
                msg.what = 100;
                msg.arg1 = LocalGameList.nState;
				handler.sendMessage(msg);				
			}
		});
		
		// Cleared after the callback is built but before request(), because the callback appends
		// to these same collections.
		listGameInfo.clear();		
		mapGameInfo.clear();
		String pathUrl = HttpSetting.URL_GAME_LSIT();        
		req.setPostcontent(jsStr);
        req.setUrl(pathUrl);
        req.request();
	} // end of reqLocalGameList.
   
    
} // end of el LocalGameList.
