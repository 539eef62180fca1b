package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

/**
 * Checks the code typed for a verify-code image; a right code lets a login send the key and code.
 */
public class UserVerifyedCodeTask extends UserTask {
	private String mType = "";
	private String mKey = "";
	private String mCode = "";

	public UserVerifyedCodeTask(XLUserUtil util) {
		super(util);
	}

	public void putTaskParam(String verifyType, String verifyKey, String verifyCode) {
		mType = verifyType;
		mKey = verifyKey;
		mCode = verifyCode;
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.VERIFYCODE_REQUEST, "t", mType, "key", mKey, "code", mCode);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserVerifyedCode(errorCode(bundle), getUserData(), errorDesc(bundle), getTaskId());
	}
}
