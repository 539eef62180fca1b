/*
 * Posts the current user's session fields to the logout address. Only an errcode of SUCCESS clears
 * the user's data and sets LS_UNLOGIN. The listeners are told afterwards, so onUserLogout sees the
 * cleared user, while a failed logout leaves the user unchanged.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import org.json.JSONObject;

/**
 * Ends the current user's session at the service; on success the current user is cleared.
 */
public class UserLogoutTask extends UserTask {

	public UserLogoutTask(XLUserUtil util) {
		super(util);
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.LOGINOUT_REQUEST, sessionFields(getUserUtil().getCurrentUser()));
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		if (errorCode == XLErrorCode.SUCCESS) {
			getUserUtil().getCurrentUser().clearUserData();
			getUserUtil().getCurrentUser().putLoginStatus(XLUserInfo.LOGIN_STATE.LS_UNLOGIN);
		}
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserLogout(errorCode(bundle), getUserUtil().getCurrentUser(), getUserData(), getTaskId());
	}
}
