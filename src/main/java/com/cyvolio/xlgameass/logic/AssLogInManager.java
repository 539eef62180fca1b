/*
 * Holds the app's login state. Credentials are persisted through ConfigUtil, while an in-memory
 * flag records whether the home page coin query succeeded. logIn stores the five values, notifies
 * the registered LogInStateListeners and then reports the login to StateController. logOut resets
 * the stored values to empty defaults, clears the flag and notifies the listeners. isLogInEx is
 * true only when both the credentials and the flag agree, so callers must call setLogInExState
 * after logging in.
 */
package com.cyvolio.xlgameass.logic;

import android.text.TextUtils;

import com.cyvolio.xlgameass.core.controller.StateController;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AssLogInManager {
	private final static String TAG = "AssLogInManager";
	
	private static AssLogInManager mInst = null;
	private List<LogInStateListener> mListeners = new ArrayList<LogInStateListener>();
	/**
	 * Kept only in memory, so it starts false in each process; logIn leaves it unchanged and
	 * logOut resets it.
	 */
	private boolean	mQueryCoinSuccessfully = false;
	
	public static AssLogInManager getInstance() {
		if (mInst==null) {
			mInst = new AssLogInManager();
		}
		
		return mInst;
	}
	
	/*
	 * 登陆态
	 */
	public boolean isLogIn() {
		int uid = ConfigUtil.getUid();
		String sessionid = ConfigUtil.getSessionId();
		// -1 is the uid that logOut writes, so a uid of -1, or an empty or null session id, counts
		// as logged out.
		return uid!=-1 && !TextUtils.isEmpty(sessionid);
	}
	
	/*
	 * 完全登陆，即：登陆态＋在首页成功查到星币数量
	 */
	public boolean isLogInEx() {
		return isLogIn() && mQueryCoinSuccessfully;
	}
	
	public void setLogInExState(boolean success) {
		mQueryCoinSuccessfully = success;
	}
	
	public void logIn(int login_type, int uid, String sessionid, String nickname, String imgurl) {
		// The session id is logged as "***" when present and as empty otherwise, so it never
		// reaches the log in plain text.
		Log.i(TAG, "login_type="+login_type+", useri="+uid+", sessionid="+(TextUtils.isEmpty(sessionid) ? "" : "***")+", nickname="+nickname+", imgurl="+imgurl);
		ConfigUtil.setType(login_type);
		ConfigUtil.setUid(uid);
		ConfigUtil.setSessionId(sessionid);
		ConfigUtil.setNickName(nickname);
		ConfigUtil.setImgUrl(imgurl);
		// 通知外部
		for (int i=0; i<mListeners.size(); i++) {
			LogInStateListener l = mListeners.get(i);
			l.onLogIn();
		}
		StateController.getInstance().login();  // 状态统计，统计登陆
	}
	
    /*
     * 用户退出：清除本地保存的登录信息，并通知外部
     */
	public void logOut() {
		ConfigUtil.setType(0);
		ConfigUtil.setUid(-1);
		ConfigUtil.setSessionId("");
		ConfigUtil.setNickName("");
		ConfigUtil.setImgUrl("");
		// logOut also clears the bound QQ value, which logIn does not set.
		ConfigUtil.setBindQQ("");
		mQueryCoinSuccessfully = false;
		// 通知外部
		for (int i=0; i<mListeners.size(); i++) {
			LogInStateListener l = mListeners.get(i);
			l.onLogOut();
		}
	}
	
    
    public interface LogInStateListener{
    	void onLogIn();
    	void onLogOut();
    }
    
	public void attachListener(LogInStateListener l) {
		mListeners.add(l);
	}
	
	public void detachListener(LogInStateListener l) {
		// Only the first matching entry is removed if the same listener was attached more than
		// once.
		mListeners.remove(l);
	}
}
