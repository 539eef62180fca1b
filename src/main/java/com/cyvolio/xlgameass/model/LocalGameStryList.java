/*
 * Fetches strategy lists per game and caches the parsed reply under the game name. QueryStrylist
 * resets nState to 0 and requests a URL built from the game name, package, index and category. On
 * reply it parses the "json" string into a QueryStryDetailResponse, stores it in mapGameStryInfo,
 * and sends the Handler message 100 with arg1 set to nState. GetGameStryList reads from that
 * cache.
 */
package com.cyvolio.xlgameass.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.request.ReqCommon;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGameStryList {
	private static Map<String,QueryStryDetailResponse> mapGameStryInfo = new HashMap<String,QueryStryDetailResponse>();
	private static List<GameDetail> listGameInfo = new ArrayList<GameDetail>();
    private static String             TAG          = "LocalGameStryList";    
    private static QueryStryDetailResponse query_stry_info_resp = new QueryStryDetailResponse();
    private static List<StryMoreDetail> game_stry_list;
    /**
     * Stays 0 on success; the callback sets it to -1 for a null response, a non-zero error code or
     * a missing json string.
     */
    protected static int nState = 0;
    
	/**
	 * Returns null until a reply for that game name has been stored. Replies for different index
	 * or category values overwrite one another, because the game name is the only key.
	 */
	public static QueryStryDetailResponse  GetGameStryList(String gamename) {
		return mapGameStryInfo.get(gamename);
	} /* end of GetGameStryList. */
    
	public static void QueryStrylist(final Context ctx, final Handler handler,
			String gamename, String pkgname, int nIndex, String tag) {
		Log.i(TAG, "QueryStrylist gamename is " + gamename);
		final String GameName = gamename;
		final String PkgName = pkgname;
		ReqCommon req = new ReqCommon(false, new Bundle(), new RequestBase.OnRequestResponse() {
					@Override
					public void onResponse(Object response, int errorCode,
							String errorMsg) {
						if (response == null) {	
							nState = -1;
						} else if(errorCode == 0) {
							String jsstring = ((Bundle) response).getString("json");
				    		Gson gson = new Gson();				    		
							if (jsstring != null) {
								query_stry_info_resp = gson.fromJson(jsstring,
										QueryStryDetailResponse.class);								
								Log.i(TAG, "before get QueryStrylist gamename is " + query_stry_info_resp.getGamename());
								game_stry_list = query_stry_info_resp.getStategys();
								Log.i(TAG, "QueryStrylist list size " + game_stry_list.size());
								for (int i = 0; i < game_stry_list.size(); i++) {
									StryMoreDetail dtl = game_stry_list.get(i);
								}
								mapGameStryInfo.put(GameName, query_stry_info_resp);
							} else {
								nState = -1;
							}
						} else {
							nState = -1;
						}
						
						Message msg = new Message();
		                msg.what = 100;
		                msg.arg1 = nState;
            			handler.sendMessage(msg);
					}
				});
		
		nState = 0;
		// nIndex is sent as parameter B and tag as category, both appended after the base strategy
		// URL.
		String pathUrl = HttpSetting.URL_GAME_STRATEGY() + "&gamename=" + URLEncoder.encode(GameName) + "&pkg=" + PkgName 
				+ "&B=" + nIndex + "&category=" + tag;
		Log.i(TAG, "url is " + pathUrl);		
		req.setUrl(pathUrl);
        req.request();
	} // end of QueryStrylist.
    
} // end of el LocalGameStryList.
