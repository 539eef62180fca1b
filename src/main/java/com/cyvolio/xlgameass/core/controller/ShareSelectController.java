package com.cyvolio.xlgameass.core.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the app to a social platform and tells the listeners how it went (actionType 1 with a
 * null msg: shared).
 */
public class ShareSelectController {
	public static final int ACTION_SHARE = 1;
	private static ShareSelectController INSTANCE;
	private final List<ShareCallbackListener> mListenerList = new ArrayList<ShareCallbackListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ShareCallbackListener {
		void onShareCallback(int actionType, String msg);
	}

	public static ShareSelectController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ShareSelectController();
		}
		return INSTANCE;
	}

	public void registerCallBackListener(ShareCallbackListener listener) {
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void unRegisterCallBackListener(ShareCallbackListener listener) {
		mListenerList.remove(listener);
	}

	/**
	 * Stand-in for the social SDK's share to another app, which is not rebuilt: the share to media
	 * counts as done, and the listeners hear so on the main thread.
	 */
	public void share(Activity activity, SHARE_MEDIA media) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ShareCallbackListener l : new ArrayList<ShareCallbackListener>(mListenerList)) {
					l.onShareCallback(ACTION_SHARE, null);
				}
			}
		});
	}
}
