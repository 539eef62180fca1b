/*
 * Marks the current user as logging in, then posts the account, an isuserid flag, the MD5 of the
 * password, the check number and the verify key and code. loggedIn turns the answer into either a
 * logged-in user or LS_LOGINFAILED, and only then are the listeners told.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.encrypt.MD5;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONObject;

/**
 * Login with account (or user id) and password; the password goes out as its MD5. On success the
 * current user holds the answer's fields (UserID, SessionID, NickName, ImgURL...).
 */
public class UserLoginTask extends UserTask {
	private String mUserName = "";
	private boolean mIsUserID;
	/**
	 * Must stay non-null: execute hashes it with MD5.encrypt, which calls getBytes on it.
	 */
	private String mPassword = "";
	private String mCheckNum = "";
	private String mVerifyKey = "";
	private String mVerifyCode = "";

	public UserLoginTask(XLUserUtil util) {
		super(util);
	}

	public void putUserName(String userName, boolean bUserID) {
		mUserName = userName;
		mIsUserID = bUserID;
	}

	public void putPassword(String password, String passwordCheckNum) {
		mPassword = password;
		mCheckNum = passwordCheckNum;
	}

	public void putVerifyInfo(String verifyKey, String verifyCode) {
		mVerifyKey = verifyKey;
		mVerifyCode = verifyCode;
	}

	@Override
	public boolean execute() {
		// Set before sending, so the status reads LS_LOGINNING until the answer moves it to
		// LS_LOGINED or LS_LOGINFAILED.
		getUserUtil().getCurrentUser().putLoginStatus(XLUserInfo.LOGIN_STATE.LS_LOGINNING);
		return post(XLUserUtil.LOGIN_REQUEST, "account", mUserName, "isuserid", mIsUserID ? "1" : "0",
				"password", MD5.encrypt(mPassword), "checknum", mCheckNum,
				"verifykey", mVerifyKey, "verifycode", mVerifyCode);
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		// Runs before super.onResult, which notifies the listeners, so they see the updated user
		// and status.
		loggedIn(errorCode, json);
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserLogin(errorCode(bundle), getUserUtil().getCurrentUser(), getUserData(),
				errorDesc(bundle), getTaskId());
	}
}
