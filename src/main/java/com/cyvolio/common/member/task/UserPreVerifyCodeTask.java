package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

/**
 * Previews the check of a verify code: the service answers whether it is right and keeps the key
 * for the real check.
 */
public class UserPreVerifyCodeTask extends UserTask {
	private String mType = "";
	private String mKey = "";
	private String mCode = "";

	public UserPreVerifyCodeTask(XLUserUtil util) {
		super(util);
	}

	public void putTaskParam(String verifyType, String verifyKey, String verifyCode) {
		mType = verifyType;
		mKey = verifyKey;
		mCode = verifyCode;
	}

	@Override
	public boolean execute() {
		return post(XLUserUtil.VERIFYCODE_REQUEST, "t", mType, "key", mKey, "code", mCode, "preview", "1");
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserPreVerifyedCode(errorCode(bundle), getUserData(), errorDesc(bundle), getTaskId());
	}
}
