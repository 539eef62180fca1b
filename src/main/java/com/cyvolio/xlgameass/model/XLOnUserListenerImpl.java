/*
 * Implements every callback of XLOnUserListener with a body that ignores all its arguments and
 * returns false. A subclass can therefore override only the callbacks it cares about and still
 * satisfy the full interface. Every callback receives an errorCode and a taskCookie, and none of
 * the callbacks here reads either one or keeps any state.
 */
package com.cyvolio.xlgameass.model;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;

import java.util.List;

/**
 * A user SDK listener that handles nothing; callers override the callbacks they need.
 */
public class XLOnUserListenerImpl implements XLOnUserListener {

	/**
	 * The login callbacks below (account, session id, token and third party) all share this body:
	 * nothing is stored, and false comes back whatever errorCode holds.
	 */
	@Override
	public boolean onUserLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserSessionidLogin(int errorCode, String errorDesc, XLUserInfo userInfo, Object userdata, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserTokenLogin(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserThirdLogin(int errorCode, XLUserInfo userInfo, int thirdType, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object userdata, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserInfoCatched(int errorCode, List<XLUserInfo.USERINFOKEY> catchedInfoList, XLUserInfo userInfo, Object userdata, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserActivated(int errorCode, XLUserInfo userInfo, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserPing(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	/**
	 * The verify key and image bytes are dropped here, so an override that shows the verification
	 * image has to read them itself.
	 */
	@Override
	public boolean onUserVerifyCodeUpdated(int errorCode, String verifyKey, int imageType, byte[] imageContent, Object userdata, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserPreVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	@Override
	public boolean onUserVerifyedCode(int errorCode, Object userdata, String errorDesc, int taskCookie) {
		return false;
	}

	/**
	 * The capacity objects are not kept; no callback in this class stores any argument.
	 */
	@Override
	public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, XLHspeedCapacity hcap, Object userdata, int taskCookie) {
		return false;
	}

	@Override
	public boolean onLixianCatched(int errorCode, XLUserInfo userInfo, XLLixianCapacity lcap, Object userdata, int taskCookie) {
		return false;
	}
}
