/*
 * Caches download parameters (UrlParam) by package name in a singleton and fills misses with a
 * ReqQueryGameInfo request. requestDlParam answers from the cache immediately when it can.
 * Otherwise the response handler stores the recommendation flag and version code in ConfigUtil for
 * flagged games, builds a UrlParam from the GameInfo, caches it and calls the listener. A failed
 * lookup passes null and caches nothing, so the next call requests again. destroy drops the
 * singleton, so the next instance() starts with an empty cache.
 */
package com.cyvolio.xlgameass.logic;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.xlgameass.core.download.common.UrlParam;
import com.cyvolio.xlgameass.model.GameInfo;
import com.cyvolio.xlgameass.request.ReqQueryGameInfo;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadParamContainer {
	private static DownloadParamContainer mInstance = null;
	
	/**
	 * Keyed by the package name passed to requestDlParam, not by the package returned in the
	 * GameInfo.
	 */
	private Map<String, UrlParam> mDlMap = new HashMap<String, UrlParam>();  // pkg - UrlParam
	
	private DownloadParamContainer() {
		
	}
	
	public static DownloadParamContainer instance() {
		if (mInstance==null) {
			mInstance = new DownloadParamContainer();
		}
		return mInstance;
	}
	
	public static void destroy() {
		if (mInstance!=null) {
			mInstance = null;
		}
	}
	
	public UrlParam get(String apkName) {
		return mDlMap.get(apkName);
	}
	
	public void add(String apkName, UrlParam up) {
		mDlMap.put(apkName, up);
	}
	
	public interface ReqDlParamListener
	{
		/*
		 *  
		 * @param up - null表示，获取参数失败，参数内部会缓存 
		 */
		void onGetParam(UrlParam up);
	}
	
	public void requestDlParam(final String pkg, final ReqDlParamListener r) {
		// 先从内部的缓存读取url参数，如果没有，再通过网络请求
		if (!TextUtils.isEmpty(pkg)) {
			UrlParam up = get(pkg);
			if (up==null) {
				Bundle b = new Bundle();
				b.putString("pkg", pkg);
				RequestBase.OnRequestResponse onRsp = new RequestBase.OnRequestResponse() {
					@Override
					public void onResponse(Object result, int errorCode,
							String description) {
						GameInfo gi = (GameInfo)result;
						UrlParam up = null;
						if (gi!=null) {
							// An isrecommend of 0 leaves ConfigUtil untouched, but the parameters
							// are still built and cached.
							if(gi.isrecommend != 0){
								//存储版本号
								if(gi.vcode == null)
									gi.vcode  = "";
								
								int verCode = 0;
								try {
									// A non-numeric or empty vcode leaves verCode at 0. For
									// example, "" gives 0 and "12" gives 12.
									verCode = Integer.valueOf(gi.vcode);
									
								} catch (Exception e) {
								}
								
								Log.i("DLGameTask",  "gi.isrecomend is " + gi.isrecommend + ", apk is " + pkg + ", gi.pkg is " + gi.pkg);
								// A server value of 1 is stored as 2, the value that
								// DLGameTask.getStatus treats as downloading.
								if(gi.isrecommend == 1)
									gi.isrecommend = 2;
								
								ConfigUtil.setRecommendedVerCode(pkg, verCode);
								ConfigUtil.setIsRecommended(pkg, gi.isrecommend);
							}
							
							up = DownloadParamContainer.buildUrlParam(gi);
							// The cache key is the requested pkg, even if gi.pkg differs from it.
							instance().add(pkg, up);
						}
						r.onGetParam(up);
					}
				};
				ReqQueryGameInfo req = new ReqQueryGameInfo(false, b, onRsp);
				req.request();
			} else {
				r.onGetParam(up);
			}
		}
	}
	
	/**
	 * Copies the game URL, candidate URL list, name, icon URL, package and size into a new
	 * UrlParam, passing them in the order the constructor expects.
	 */
	public static UrlParam buildUrlParam(GameInfo gi) {
		String url = gi.gurl;
		List<String> list = gi.curl;
		String taskName = gi.name;
		String iconUrl = gi.iurl;
		long size = gi.size;
		String pkg = gi.pkg;
		UrlParam up = new UrlParam(url, list, taskName, iconUrl, pkg, size);
		return up;
	}
	
}
