/*
 * Posts the current user's userid and sessionid to the high-speed address. When the answer
 * arrives, it reports the error code together with a new, empty XLHspeedCapacity. Nothing in the
 * answer body is used except errcode and errdesc.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

/**
 * Asks the service for the current user's high-speed channel capacity.
 */
public class UserGetHighSpeedCapacity extends UserTask {

	public UserGetHighSpeedCapacity(XLUserUtil util) {
		super(util);
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.HSPEED_REQUEST, sessionFields(getUserUtil().getCurrentUser()));
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onHighSpeedCatched(errorCode(bundle), getUserUtil().getCurrentUser(), new XLHspeedCapacity(),
				getUserData(), getTaskId());
	}
}
