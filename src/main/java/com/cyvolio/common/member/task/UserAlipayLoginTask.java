package com.cyvolio.common.member.task;

import com.cyvolio.common.member.XLUserUtil;

/**
 * Login through Alipay: the param is Alipay's authorization code.
 */
public class UserAlipayLoginTask extends UserThirdLoginTask {

	public UserAlipayLoginTask(XLUserUtil util) {
		super(util, 4, "alipay");
	}
}
