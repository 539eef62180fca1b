/*
 * Turns each task result into one statistics record. Every callback passes the task's cookie, a
 * fixed label for the operation and the error code to XLStatUtil.reportResult, and ignores all
 * other arguments. Every method returns false. The cookie is the same id that the request call
 * returned, so a result can be matched to its request.
 */
package com.cyvolio.common.member;

import com.cyvolio.common.stat.XLStatUtil;

import java.util.List;

/**
 * The global listener that XLUserUtil.Init attaches: hands every task's result to the statistics.
 */
public class XLStatMemberListener implements XLOnUserListener {
	/**
	 * Set once in the constructor; a null stat would make every callback throw.
	 */
	private final XLStatUtil mStat;

	public XLStatMemberListener(XLStatUtil stat) {
		mStat = stat;
	}

	@Override
	public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		// Only the cookie, the label and the code are reported; userInfo and errorDesc are
		// dropped.
		mStat.reportResult(taskCookie, "login", errorCode);
		return false;
	}

	@Override
	public boolean onUserSessionidLogin(int errorCode, String errorDesc, XLUserInfo userInfo, Object userdata, int taskCookie) {
		mStat.reportResult(taskCookie, "sessionid_login", errorCode);
		return false;
	}

	@Override
	public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		mStat.reportResult(taskCookie, "token_login", errorCode);
		return false;
	}

	@Override
	public boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo, int thirdType, Object userdata, String errorDesc, int taskCookie) {
		// The third-party type is folded into the label, so each provider is counted apart: Sina's
		// thirdType 2 gives "third_login_2" and Alipay's 4 gives "third_login_4".
		mStat.reportResult(taskCookie, "third_login_" + thirdType, errorCode);
		return false;
	}

	@Override
	public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int taskCookie) {
		mStat.reportResult(taskCookie, "logout", errorCode);
		return false;
	}

	@Override
	public boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> catchedInfoList, XLUserInfo userInfo, Object userdata, int taskCookie) {
		// Reports only the code, not which keys came back.
		mStat.reportResult(taskCookie, "user_info", errorCode);
		return false;
	}

	@Override
	public boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		mStat.reportResult(taskCookie, "activate", errorCode);
		return false;
	}

	@Override
	public boolean onUserPing(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		// Keepalive pings (work type 1) never reach here, because UserPingTask.fireEvent calls
		// nothing for them; work type 3 is reported as "ping" and type 2 as "activate".
		mStat.reportResult(taskCookie, "ping", errorCode);
		return false;
	}

	@Override
	public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, byte[] imageContent, Object userdata, int taskCookie) {
		mStat.reportResult(taskCookie, "verify_image", errorCode);
		return false;
	}

	@Override
	public boolean onUserPreVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		mStat.reportResult(taskCookie, "pre_verify", errorCode);
		return false;
	}

	@Override
	public boolean onUserVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		mStat.reportResult(taskCookie, "verify", errorCode);
		return false;
	}

	@Override
	public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, XLHspeedCapacity hcap, Object userdata, int taskCookie) {
		mStat.reportResult(taskCookie, "hspeed", errorCode);
		return false;
	}

	@Override
	public boolean onLixianCatched(int errorCode, XLUserInfo userInfo, XLLixianCapacity lcap, Object userdata, int taskCookie) {
		mStat.reportResult(taskCookie, "lixian", errorCode);
		return false;
	}
}
