package com.cyvolio.xlgameass.core.controller;

import android.text.TextUtils;

import com.cyvolio.xlgameass.request.ReqDuibaUrl;
import com.cyvolio.xlgameass.request.RequestBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a credit-mall page into the address that logs the user in (URL_DUIBA_AUTOLOGIN, reply
 * {errcode, errmsg, url}) and tells the listeners (RequestBase answers on the main looper). Also holds the flag that asks
 * the welfare tab to re-read the coins when it comes back (set when an installer is started).
 */
public class DuibaController {
	private static DuibaController INSTANCE;
	private final List<DuibaUrlCallbackListener> mListenerList = new ArrayList<DuibaUrlCallbackListener>();
	private boolean mNeedRefresh;

	public interface DuibaUrlCallbackListener {
		/** outUrl is empty when the request failed; errorMsg then tells why. */
		void onUrlCallback(String inUrl, String outUrl, String errorMsg);
	}

	public static DuibaController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DuibaController();
		}
		return INSTANCE;
	}

	public void registerCallBackListener(DuibaUrlCallbackListener listener) {
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void unRegisterCallBackListener(DuibaUrlCallbackListener listener) {
		mListenerList.remove(listener);
	}

	public void requestDuibaUrl(final String pageUrl) {
		ReqDuibaUrl req = new ReqDuibaUrl(pageUrl, new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object result, int errorCode, String description) {
				String outUrl = "";
				String errorMsg = "未获取到数据，请重试";
				if (result instanceof JSONObject) {
					JSONObject jo = (JSONObject) result;
					if (jo.optInt("errcode", -1) == 0) {
						outUrl = jo.optString("url", "");
					} else if (!TextUtils.isEmpty(jo.optString("errmsg"))) {
						errorMsg = jo.optString("errmsg");
					}
				}
				for (DuibaUrlCallbackListener l : new ArrayList<DuibaUrlCallbackListener>(mListenerList)) {
					l.onUrlCallback(pageUrl, outUrl, errorMsg);
				}
			}
		});
		req.request();
	}

	public void setneedRefresh(boolean needRefresh) {
		mNeedRefresh = needRefresh;
	}

	/** Whether the coins should be read again; reading it clears it. */
	public boolean needRefresh() {
		boolean refresh = mNeedRefresh;
		mNeedRefresh = false;
		return refresh;
	}
}
