/*
 * Singleton that passes show or hide requests for the discover-button red dot, together with a
 * jump event string, to every attached listener in attach order. It stores no state of its own, so
 * a listener attached later does not receive the last request.
 */
package com.cyvolio.xlgameass.logic;

import java.util.ArrayList;
import java.util.List;

/*
 * 类说明：发现按钮红点
 */
public class FoundRedManager {
	private final static String TAG = "FoundRedManager";
	
	private static FoundRedManager mInst = null;
	private List<FoundRedListener> mListeners = new ArrayList<FoundRedListener>();
	
	public static FoundRedManager getInstance() {
		if (mInst==null) {
			mInst = new FoundRedManager();
		}
		
		return mInst;
	}
	
	public void ShowFoundRed(boolean bShow, String strEvent) {
		for (int i=0; i<mListeners.size(); i++){
			FoundRedListener l = mListeners.get(i);
			l.onShowRed(bShow, strEvent); // 显示红点、跳转事件
		}
	}
	
    
    public interface FoundRedListener{
    	void onShowRed(boolean bShow, String strEvent);
    }
    
	public void attachListener(FoundRedListener l) {
		mListeners.add(l);
	}
	
	public void detachListener(FoundRedListener l) {
		mListeners.remove(l);
	}
}
