/*
 * Posts the numeric user id, the session id, the issuing business type and the session type, all
 * as strings, to the session-id login address. The answer goes through UserTask.loggedIn before
 * the listeners are told. On success the answer's fields replace the current user's and the status
 * becomes LS_LOGINED; on failure it becomes LS_LOGINFAILED. Unlike the password login, it does not
 * set LS_LOGINNING before sending.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONObject;

/**
 * Login with a session that another business handed out; on success the current user holds the
 * answer's fields (UserID, SessionID, JumpKey...).
 */
public class UserSessionidLoginTask extends UserTask {
	private int mUserId;
	private String mSessionId = "";
	private int mFromBusinessType;
	private int mSessionType;

	public UserSessionidLoginTask(XLUserUtil util) {
		super(util);
	}

	public void putLoginData(int userid, String sessionID, int fromBusinessType, int sessionType) {
		mUserId = userid;
		mSessionId = sessionID;
		mFromBusinessType = fromBusinessType;
		mSessionType = sessionType;
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.LOGIN_SESSIONID_REQUEST, "userid", String.valueOf(mUserId), "sessionid", mSessionId,
				"frombusinesstype", String.valueOf(mFromBusinessType), "sessiontype", String.valueOf(mSessionType));
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		loggedIn(errorCode, json);
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserSessionidLogin(errorCode(bundle), errorDesc(bundle), getUserUtil().getCurrentUser(),
				getUserData(), getTaskId());
	}
}
