/*
 * Callback contract for the user SDK's tasks: a task's fireEvent calls at most one of these
 * methods, passing the error code, the task's userdata and its cookie. XLStatMemberListener
 * implements every method to feed statistics, and a task's own listener gets the same call through
 * UserTask.fireListener.
 */
package com.cyvolio.common.member;

import java.util.List;

/**
 * The answers of the user SDK's tasks. Each task calls the one method that fits it, on the thread
 * that called XLUserUtil.Init; taskCookie is the id that the request call returned.
 */
public interface XLOnUserListener {
	/**
	 * errorCode is an XLErrorCode value or a service code; errorDesc is the service's errdesc, or
	 * XLErrorCode's text when that is empty.
	 */
	boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie);

	boolean onUserSessionidLogin(int errorCode, String errorDesc, XLUserInfo userInfo, Object userdata, int taskCookie);

	boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie);

	boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo, int thirdType, Object userdata, String errorDesc, int taskCookie);

	boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int taskCookie);

	/**
	 * catchedInfoList holds only the requested keys that the answer contained, in the order they
	 * were requested.
	 */
	boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> catchedInfoList, XLUserInfo userInfo, Object userdata, int taskCookie);

	boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie);

	boolean onUserPing(int errorCode, Object userdata, String errorDesc, int taskCookie);

	boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, byte[] imageContent, Object userdata, int taskCookie);

	boolean onUserPreVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie);

	boolean onUserVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie);

	/**
	 * hcap carries no fields; the task builds a new empty one for every answer.
	 */
	boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, XLHspeedCapacity hcap, Object userdata, int taskCookie);

	boolean onLixianCatched(int errorCode, XLUserInfo userInfo, XLLixianCapacity lcap, Object userdata, int taskCookie);
}
