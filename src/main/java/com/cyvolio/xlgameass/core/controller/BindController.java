package com.cyvolio.xlgameass.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvolio.xlgameass.activity.BindDialogActivity;
import com.cyvolio.xlgameass.request.ReqBindQQ;
import com.cyvolio.xlgameass.request.RequestBase;
import com.cyvolio.xlgameass.utils.ConfigUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the user's QQ number (for Q-coin exchanges): shows the bind dialog, sends the number with
 * ReqBindQQ, keeps the bound number in ConfigUtil and tells the listeners on the main thread.
 */
public class BindController {
	private static BindController INSTANCE;
	private List<BindCallbackListener> mListenerList = new ArrayList<BindCallbackListener>();

	public static BindController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BindController();
		}
		return INSTANCE;
	}

	public static void showDialog(Activity activity) {
		activity.startActivity(new Intent(activity, BindDialogActivity.class));
		activity.overridePendingTransition(0, 0);
	}

	public void registerCallBackListener(BindCallbackListener listener) {
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void unRegisterCallBackListener(BindCallbackListener listener) {
		mListenerList.remove(listener);
	}

	/** The answer's errcode 0 is success; otherwise its errmsg, or a failure text, goes to the listeners. */
	public void requestBindQQ(final String qq) {
		new ReqBindQQ(qq, new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object opt, int code, String msg) {
				String errorMsg = "绑定失败，请检查网络后重试";
				if (opt instanceof JSONObject) {
					JSONObject result = (JSONObject) opt;
					if ("0".equals(result.optString("errcode"))) {
						errorMsg = "";
						ConfigUtil.setBindQQ(qq);
					} else if (!TextUtils.isEmpty(result.optString("errmsg"))) {
						errorMsg = result.optString("errmsg");
					}
				}
				for (int i = 0; i < mListenerList.size(); i++) {
					mListenerList.get(i).onBindCallback(qq, errorMsg);
				}
			}
		}).request();
	}

	public interface BindCallbackListener {
		void onBindCallback(String qq, String errorMsg);
	}
}
