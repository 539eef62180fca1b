package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.member.XunLeiLoginListener;

/**
 * A login through a third party (XLUserUtil.userThirdLogin: 1 Xiaomi, 2 Sina, 3 WeChat, 4 Alipay).
 * The third party's authorization code becomes a token login at the service, whose result comes
 * back through XunLeiLoginListener and ends this task.
 */
public abstract class UserThirdLoginTask extends UserTask {
	private final int mThirdType;
	private final String mThirdName;
	private Object mParam;

	protected UserThirdLoginTask(XLUserUtil util, int thirdType, String thirdName) {
		super(util);
		mThirdType = thirdType;
		mThirdName = thirdName;
	}

	/** The third party's authorization code, as its SDK handed it to the caller. */
	public void putParam(Object param) {
		mParam = param;
	}

	@Override
	public boolean execute() {
		loginWithCode(String.valueOf(mParam));
		return true;
	}

	protected void loginWithCode(String code) {
		getUserUtil().userLoginWithToken(mThirdName, "", code, "", new XunLeiLoginListener(this), null);
	}

	@Override
	public void acceptXunLeiLoginRelt(int errorCode) {
		getUserUtil().removeTask(getTaskId());
		finish(errorCode, null, new Bundle());
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		return listener.onUserThirdLogin(errorCode(bundle), getUserUtil().getCurrentUser(), mThirdType, getUserData(),
				errorDesc(bundle), getTaskId());
	}
}
