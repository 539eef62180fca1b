/*
 * Posts the current user's userid and sessionid to the offline-download address. When the answer
 * arrives, it reports the error code with a new, empty XLLixianCapacity. Nothing in the answer is
 * used beyond errcode and errdesc.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

/**
 * Asks the service for the current user's offline-download capacity.
 */
public class UserGetLixianCapacity extends UserTask {

	public UserGetLixianCapacity(XLUserUtil util) {
		super(util);
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.LIXIAN_REQUEST, sessionFields(getUserUtil().getCurrentUser()));
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onLixianCatched(errorCode(bundle), getUserUtil().getCurrentUser(), new XLLixianCapacity(),
				getUserData(), getTaskId());
	}
}
