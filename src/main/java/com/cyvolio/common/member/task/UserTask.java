package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.httpclient.handler.HttpResponseHandler;
import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One request of the user SDK. execute() only starts the request; its answer comes on the main
 * thread, and the task hands its result as a Bundle to XLUserUtil.notifyListener, which calls
 * fireListener (the task's own listener) and fireEvent for every global listener.
 */
public abstract class UserTask {
	private static final String ERROR_CODE = "errorCode";
	private static final String ERROR_DESC = "errorDesc";
	private static final AtomicInteger s_cookie = new AtomicInteger();

	private final XLUserUtil mUtil;
	private int mTaskId;
	private Object mUserData;
	private XLOnUserListener mListener;

	public UserTask(XLUserUtil util) {
		mUtil = util;
	}

	/** Gives the task its cookie, unique and above 0. */
	public void initTask() {
		mTaskId = s_cookie.incrementAndGet();
	}

	public int getTaskId() {
		return mTaskId;
	}

	public void putUserData(Object userdata) {
		mUserData = userdata;
	}

	public Object getUserData() {
		return mUserData;
	}

	public void attachListener(XLOnUserListener listener) {
		mListener = listener;
	}

	public XLUserUtil getUserUtil() {
		return mUtil;
	}

	/** Starts the request and returns at once. */
	public abstract boolean execute();

	public boolean fireListener(Bundle bundle) {
		return mListener != null && fireEvent(mListener, bundle);
	}

	/** Calls the one callback of listener that fits this task. */
	public abstract boolean fireEvent(XLOnUserListener listener, Bundle bundle);

	/** The WeChat code that a WeChat login waits for; other tasks take none. */
	public void acceptWxCode(int errorCode, String wxCode) {
	}

	/** The result of the inner login that a third-party login runs; other tasks run none. */
	public void acceptXunLeiLoginRelt(int errorCode) {
	}

	/** POSTs the fields (name, value...) to the request type's address. */
	protected boolean post(int requestType, String... fields) {
		mUtil.getHttpProxy().post(requestType, fields, new AnswerHandler());
		return true;
	}

	protected boolean get(int requestType, String query) {
		mUtil.getHttpProxy().get(requestType, query, new AnswerHandler());
		return true;
	}

	/** The fields that the requests of a logged-in user carry. */
	protected String[] sessionFields(XLUserInfo user) {
		return new String[] { "userid", user.getStringValue(XLUserInfo.USERINFOKEY.UserID),
				"sessionid", user.getStringValue(XLUserInfo.USERINFOKEY.SessionID) };
	}

	private class AnswerHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			onAnswer(headers, body);
		}

		@Override
		public void onFailure(Throwable error, byte[] body) {
			super.onFailure(error, body);
			onResult(XLErrorCode.NETWORK_ERROR, null);
		}
	}

	/** The service's answer: a JSON object with errcode and errdesc, unless a task reads another. */
	protected void onAnswer(Header[] headers, byte[] body) {
		JSONObject json;
		try {
			json = new JSONObject(new String(body, "UTF-8"));
		} catch (Exception e) {
			onResult(XLErrorCode.PACKET_ERROR, null);
			return;
		}
		onResult(json.optInt("errcode", XLErrorCode.PACKET_ERROR), json);
	}

	/** The answer's error code and its JSON (null without one); ends the task unless overridden. */
	protected void onResult(int errorCode, JSONObject json) {
		finish(errorCode, json, new Bundle());
	}

	/** Ends the task with its result. */
	protected void finish(int errorCode, JSONObject json, Bundle bundle) {
		bundle.putInt(ERROR_CODE, errorCode);
		String desc = json == null ? "" : json.optString("errdesc");
		bundle.putString(ERROR_DESC, desc.isEmpty() ? XLErrorCode.getErrorDesc(errorCode) : desc);
		mUtil.notifyListener(this, bundle);
	}

	protected static int errorCode(Bundle bundle) {
		return bundle.getInt(ERROR_CODE);
	}

	protected static String errorDesc(Bundle bundle) {
		return bundle.getString(ERROR_DESC);
	}

	/** Takes a login answer into the current user: its fields are named after USERINFOKEY. */
	protected void loggedIn(int errorCode, JSONObject json) {
		XLUserInfo user = mUtil.getCurrentUser();
		if (errorCode != XLErrorCode.SUCCESS) {
			user.putLoginStatus(XLUserInfo.LOGIN_STATE.LS_LOGINFAILED);
			return;
		}
		user.clearUserData();
		for (XLUserInfo.USERINFOKEY key : XLUserInfo.USERINFOKEY.values()) {
			if (json.has(key.name())) {
				user.putUserData(key, json.opt(key.name()));
			}
		}
		user.putLoginStatus(XLUserInfo.LOGIN_STATE.LS_LOGINED);
	}
}
