/*
 * Posts the third party's type, id, token and signature to the token-login request; the answer
 * passes through loggedIn and then the base class, and fireEvent reports it with the current user.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONObject;

/**
 * Login with a third party's token; on success the current user holds the answer's fields.
 */
public class UserTokenLoginTask extends UserTask {
	/**
	 * All four fields stay empty until putTaskData runs, so calling execute first posts four empty
	 * values.
	 */
	private String mThirdType = "";
	private String mThirdId = "";
	private String mToken = "";
	private String mSig = "";

	public UserTokenLoginTask(XLUserUtil util) {
		super(util);
	}

	public void putTaskData(String thirdType, String thirdId, String token, String sig) {
		mThirdType = thirdType;
		mThirdId = thirdId;
		mToken = token;
		mSig = sig;
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.TOKEN_LOGIN_REQUEST, "thirdtype", mThirdType, "thirdid", mThirdId,
				"token", mToken, "sig", mSig);
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		// loggedIn runs before super.onResult, so whatever the base class does with the result
		// already sees the user that loggedIn filled in.
		loggedIn(errorCode, json);
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserTokenLogin(errorCode(bundle), getUserUtil().getCurrentUser(), getUserData(),
				errorDesc(bundle), getTaskId());
	}
}
