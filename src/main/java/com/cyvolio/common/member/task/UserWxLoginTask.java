package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLUserUtil;

/**
 * Login through WeChat: it waits for the code that WeChat's answer hands to XLUserUtil.acceptWxCode.
 */
public class UserWxLoginTask extends UserThirdLoginTask {

	public UserWxLoginTask(XLUserUtil util) {
		super(util, 3, "weixin");
	}

	@Override
	public boolean execute() {
		return true;
	}

	@Override
	public void acceptWxCode(int errorCode, String wxCode) {
		if (errorCode == 0) {
			loginWithCode(wxCode);
		} else {
			getUserUtil().removeTask(getTaskId());
			finish(errorCode, null, new Bundle());
		}
	}
}
