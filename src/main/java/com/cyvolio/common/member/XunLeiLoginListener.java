/*
 * Forwards login outcomes to a UserTask. Only the session-id and token login callbacks act: each
 * passes its error code through acceptXunLeiLoginRelt to the task given at construction. Every
 * other callback ignores its arguments, and all callbacks return false.
 */
package com.cyvolio.common.member;

import com.cyvolio.common.member.task.UserTask;

import java.util.List;

public class  XunLeiLoginListener  implements XLOnUserListener {

	/**
	 * May be null; both forwarding callbacks check it before use, so with a null task the listener
	 * does nothing.
	 */
	private UserTask mLoginTask = null;
	
	public XunLeiLoginListener(UserTask task) {
		mLoginTask = task;
	}
	
	// 将登录结果的错误码转交给登录任务
	@Override
	public boolean onUserSessionidLogin(int errorCode, String errorDesc,
			XLUserInfo userInfo, Object userdata, int taskCookie) {
		
		// Only the error code is forwarded; the description, user info, user data and cookie are
		// dropped.
		if (mLoginTask != null) {
			mLoginTask.acceptXunLeiLoginRelt(errorCode);
		}
		return false;
	}

	@Override
	public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie){
		// Forwards the same way as the session-id callback, so the task cannot tell which kind of
		// login produced the code.
		if (mLoginTask != null) {
			mLoginTask.acceptXunLeiLoginRelt(errorCode);
		}
		return false;
	}
	
	@Override
	public boolean onUserLogin(int errorCode, XLUserInfo userInfo,
			Object userdata, String errorDesc, int taskCookie) {
		// Plain account login results are not forwarded to the task.
		return false;
	}

	@Override
	public boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo,
			int thirdType, Object userdata, String errorDesc, int taskCookie) {
        return false;
	}
	
	@Override
	public boolean onUserLogout(int errorCode, XLUserInfo userInfo,
			Object userdata, int taskCookie) {
		return false;
	}
	
	@Override
	public boolean onUserInfoCatched(int errorCode,  List<XLUserInfo.USERINFOKEY> catchedInfoList,
			XLUserInfo userInfo, Object userdata, int taskCookie) {
		return false;
	}

	// 激活回调
	@Override
	public boolean onUserActivated(int errorCode, XLUserInfo userInfo,
			Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserPing(int errorCode, Object userdata, String errorDesc,
			int taskCookie) {
		return false;
	}
	
	
	@Override
	public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, byte[] imageContent,
			Object userdata, int taskCookie) {
		return false;
	}
	
	@Override
	public boolean onUserPreVerifyedCode(int errorCode, Object userdata, String errorDesc,
			int taskCookie) {
		return false;
	}
	
	@Override
	public boolean onUserVerifyedCode(int errorCode, Object userdata, String errorDesc,
			int taskCookie) {
		return false;
	}

	@Override
	public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo,
			XLHspeedCapacity hcap, Object userdata, int taskCookie) {
		return false;
	}
	
	@Override
	public boolean onLixianCatched(int errorCode, XLUserInfo userInfo,
			XLLixianCapacity lcap, Object userdata, int taskCookie) {
		return false;
	}
}
