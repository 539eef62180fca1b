package com.cyvolio.common.member.task;

import com.cyvolio.common.member.XLUserUtil;

/**
 * Login through Sina: the param is Sina's authorization code.
 */
public class UserSinaLoginTask extends UserThirdLoginTask {

	public UserSinaLoginTask(XLUserUtil util) {
		super(util, 2, "sina");
	}
}
