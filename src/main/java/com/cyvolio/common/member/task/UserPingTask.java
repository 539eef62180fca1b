package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONObject;

/**
 * Keeps a session alive. Work type 1 is the timer's keepalive of the current user (no callback), 2
 * activates the given user (onUserActivated), 3 pings once (onUserPing). A session that the service
 * no longer knows marks the current user LS_INVALIDSESSION.
 */
public class UserPingTask extends UserTask {
	private static final int ERROR_INVALID_SESSION = 4;
	private int mWorkType = 1;
	private XLUserInfo mUser;

	public UserPingTask(XLUserUtil util) {
		super(util);
	}

	public void putWorkType(int workType) {
		mWorkType = workType;
	}

	public void putUserObject(XLUserInfo user) {
		mUser = user;
	}

	private XLUserInfo user() {
		return mUser == null ? getUserUtil().getCurrentUser() : mUser;
	}

	@Override
	public boolean execute() {
		if (mWorkType == 2) {
			return post(XLUserUtil.PINGLIVE_REQUEST, sessionFields(user()));
		}
		return post(mWorkType == 1 ? XLUserUtil.KEEPLIVE_REQUEST : XLUserUtil.PING_REQUEST,
				sessionFields(getUserUtil().getCurrentUser()));
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		if (errorCode == ERROR_INVALID_SESSION && mWorkType != 2) {
			getUserUtil().getCurrentUser().putLoginStatus(XLUserInfo.LOGIN_STATE.LS_INVALIDSESSION);
		}
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		if (mWorkType == 2) {
			return listener.onUserActivated(errorCode(bundle), user(), getUserData(), errorDesc(bundle), getTaskId());
		} else if (mWorkType == 3) {
			return listener.onUserPing(errorCode(bundle), getUserData(), errorDesc(bundle), getTaskId());
		}
		return false;
	}
}
