/*
 * Sends the names of the requested USERINFOKEYs as one comma-joined "keys" field after the session
 * fields. On success it copies each requested key found in the JSON answer into the current user
 * and records it in the list passed to onUserInfoCatched. A failed answer leaves the user
 * unchanged and the list empty.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the service for some of the current user's fields and puts those that come into the user.
 */
public class UserGetUserInfoTask extends UserTask {
	/**
	 * putReqInfoKeyList replaces this reference; an empty list sends "keys" as an empty string.
	 */
	private List<XLUserInfo.USERINFOKEY> mKeys = new ArrayList<XLUserInfo.USERINFOKEY>();
	private List<XLUserInfo.USERINFOKEY> mCatched = new ArrayList<XLUserInfo.USERINFOKEY>();

	public UserGetUserInfoTask(XLUserUtil util) {
		super(util);
	}

	public void putReqInfoKeyList(List<XLUserInfo.USERINFOKEY> keys) {
		mKeys = keys;
	}

	@Override
	public boolean execute() {
		StringBuilder names = new StringBuilder();
		for (XLUserInfo.USERINFOKEY key : mKeys) {
			// The first name gets no separator, so [UserID, NickName] gives "UserID,NickName".
			names.append(names.length() == 0 ? "" : ",").append(key.name());
		}
		String[] session = sessionFields(getUserUtil().getCurrentUser());
		// The four entries of sessionFields are spread out again so that "keys" can follow them.
		return post(XLUserUtil.GETUSERINFO_REQUEST, session[0], session[1], session[2], session[3],
				"keys", names.toString());
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		if (errorCode == XLErrorCode.SUCCESS) {
			for (XLUserInfo.USERINFOKEY key : mKeys) {
				// Keys the service leaves out are skipped, so the caught list can be shorter than
				// the request.
				if (json.has(key.name())) {
					getUserUtil().getCurrentUser().putUserData(key, json.opt(key.name()));
					mCatched.add(key);
				}
			}
		}
		super.onResult(errorCode, json);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserInfoCatched(errorCode(bundle), mCatched, getUserUtil().getCurrentUser(),
				getUserData(), getTaskId());
	}
}
