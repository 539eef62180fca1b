package com.cyvolio.common.member.task;

import com.cyvolio.common.member.XLUserUtil;

/**
 * Login through Xiaomi: the param is Xiaomi's authorization code.
 */
public class UserXmLoginTask extends UserThirdLoginTask {

	public UserXmLoginTask(XLUserUtil util) {
		super(util, 1, "xiaomi");
	}
}
