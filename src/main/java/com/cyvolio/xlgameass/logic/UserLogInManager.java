/*
 * Starts a login with the phone number and security code stored in ConfigUtil through XLUserUtil
 * and handles the asynchronous result. logIn only issues the request; the outcome arrives in
 * mOnUserListener, where onUserSessionidLogin, on success with a nonzero user id, a non-empty
 * session id and a non-empty jump key, saves the jump key and hands the uid and session to
 * AssLogInManager. Most other callbacks return false without acting. toMemberInfo copies
 * XLUserInfo fields into a MemberInfo, used here for logging.
 */
package com.cyvolio.xlgameass.logic;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.member.MemberInfo;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.util.List;

public class UserLogInManager {

	private static final String TAG = "UserLogInManager";
	
	private static UserLogInManager mInst;
	
	private UserLogInManager () {
		
	}
	
	/**
	 * The single instance is created lazily on the first call.
	 */
	public static UserLogInManager getInstance() {
		if (null == mInst) {
			mInst = new UserLogInManager();
		}
			
		return mInst;
	}
	
	/**
	 * Returns true only when both stored values are non-null and non-empty and the request has
	 * been sent; true does not mean the login succeeded, which is reported later through
	 * mOnUserListener.
	 */
	public boolean logIn() {
		Log.i(TAG, "logIn ------------------------------------------------>");
		boolean ret = false;
		AssApplication.getInstance();
		ConfigUtil.getUid();
		ConfigUtil.getSessionId();
		String phoneNo = ConfigUtil.getPhoneNo();
		String secuCode = ConfigUtil.getSecurityCode();
		if (null != phoneNo && !phoneNo.isEmpty() && null != secuCode && !secuCode.isEmpty()) {
			// mOnUserListener is passed in so the server's answer reaches its callbacks rather
			// than being returned here.
			XLUserUtil.getInstance().userLogin(phoneNo, false, secuCode, "", "", "", mOnUserListener, null);
			ret = true;
		}
		
		Log.i(TAG, "logIn ret = " + ret);
		return ret;
	}
	
	private XLOnUserListener mOnUserListener = new XLOnUserListener() {
		
		@Override
		public boolean onUserVerifyedCode(int arg0, Object arg1, String arg2,
				int arg3) {
			return false;
		}
		
		@Override
		public boolean onUserVerifyCodeUpdated(int arg0, String arg1, int arg2,
				byte[] arg3, Object arg4, int arg5) {
			return false;
		}
		
		@Override
		public boolean onUserTokenLogin(int arg0, XLUserInfo arg1, Object arg2,
				String arg3, int arg4) {
			return false;
		}
		
		@Override
		public boolean onUserThirdLogin(int arg0, XLUserInfo arg1, int arg2,
				Object arg3, String arg4, int arg5) {
			return false;
		}
		
		@Override
		public boolean onUserSessionidLogin(int err, String errString, XLUserInfo userInfo, Object userdata, int msgType) {
			Log.i(TAG, "--------->onUserSessionidLogin err = " + err + " errorDesc = " + errString
				+ " userInfo = " + userInfo.toString());
			boolean ret = false;
			if (err == 0) {
				int uid = 0;
				try {
					// The id string is parsed as a long and cast to int; a parse failure leaves
					// uid at 0, which the check below rejects.
					uid = (int) Long.parseLong(userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserID));
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String sessionId = userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID);
				String jumpKey = userInfo.getStringValue(XLUserInfo.USERINFOKEY.JumpKey);
				// The MemberInfo is built only to be written to the log.
				MemberInfo mi = toMemberInfo(userInfo);
				Log.i(TAG, "MemberInfo = " + mi.toString());
				Log.i(TAG, "jumpKey len = " + mi.jumpkey_len);
				// Only when all three values are present is the jump key saved and the uid and
				// session forwarded to AssLogInManager; the return value reports whether that
				// handoff happened.
				if (uid != 0 && !sessionId.isEmpty() && !jumpKey.isEmpty()) {
					ConfigUtil.setJumpKey(jumpKey);
					AssLogInManager.getInstance().logIn(2, uid, sessionId, "", "");
					ret = true;
				}
			}
				return ret;
		}
		
		@Override
		public boolean onUserPreVerifyedCode(int arg0, Object arg1, String arg2,
				int arg3) {
			return false;
		}
		
		@Override
		public boolean onUserPing(int arg0, Object arg1, String arg2, int arg3) {
			return false;
		}
		
		@Override
		public boolean onUserLogout(int arg0, XLUserInfo arg1, Object arg2,
				int arg3) {
			return false;
		}
		
		@Override
		public boolean onUserLogin(int err, XLUserInfo userInfo, Object arg2, String arg3,
				int arg4) {
			return false;
		}
		
		// Carries no override annotation and only logs: error 6 gets its own message, any other
		// code is described through XLErrorCode, and it returns true in every case.
		public boolean onUserLogin(int err, XLUserInfo userInfo, Object arg2, String errString) {
			StringBuffer sb = new StringBuffer();
			sb.append("--------->onUserLogin err = " + err + " errorDesc = " + errString
			+ " userInfo = " + userInfo.toString());
			if(err == 6) {  // 帐号异常，需要获取验证码
				sb.append("帐号异常，需要获取验证码");
			} else {
				sb.append("登录失败，错误码为：" + err + " " + XLErrorCode.getErrorDesc(err));
			}
			
			Log.i(TAG, "onUserLogin " + sb.toString());
			return true;
		}
		
		@Override
		public boolean onUserInfoCatched(int arg0, List<XLUserInfo.USERINFOKEY> arg1,
				XLUserInfo arg2, Object arg3, int arg4) {
			return false;
		}
		
		@Override
		public boolean onUserActivated(int arg0, XLUserInfo arg1, Object arg2,
				String arg3, int arg4) {
			return false;
		}
		
		@Override
		public boolean onLixianCatched(int arg0, XLUserInfo arg1,
				XLLixianCapacity arg2, Object arg3, int arg4) {
			return false;
		}
		
		@Override
		public boolean onHighSpeedCatched(int arg0, XLUserInfo arg1,
				XLHspeedCapacity arg2, Object arg3, int arg4) {
			return false;
		}
	};
	
	/**
	 * Copies fields one by one; the VIP and sub-account flags are true only when the stored int
	 * equals 1, and a user id that fails to parse leaves userid at its MemberInfo default.
	 */
	public static MemberInfo toMemberInfo(XLUserInfo info) {
		MemberInfo memberInfo = new MemberInfo();
		memberInfo.head_image_url = info.getStringValue(XLUserInfo.USERINFOKEY.ImgURL); // 头像地址
		memberInfo.isVip = info.getIntValue(XLUserInfo.USERINFOKEY.IsVip) == 1; // 是否vip
		memberInfo.isSonAccount = info.getIntValue(XLUserInfo.USERINFOKEY.IsSubAccount) == 1; //是否副账号1为副账号
		try {
			memberInfo.userid = Long.parseLong(info.getStringValue(XLUserInfo.USERINFOKEY.UserID));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		memberInfo.level = info.getIntValue(XLUserInfo.USERINFOKEY.vip_level); // 基础会员等级
		memberInfo._username = info.getStringValue(XLUserInfo.USERINFOKEY.UserName); // 手机or 邮箱帐号
		memberInfo._nickname = info.getStringValue(XLUserInfo.USERINFOKEY.NickName); // 用户昵称
		memberInfo.vip_rank = info.getIntValue(XLUserInfo.USERINFOKEY.Rank); //用户等级
		memberInfo.payid = info.getIntValue(XLUserInfo.USERINFOKEY.PayId); // 用户支持的支付业务
		memberInfo.payname = info.getStringValue(XLUserInfo.USERINFOKEY.PayName); // 用户支持的支付业务
		memberInfo.expire_date = info.getStringValue(XLUserInfo.USERINFOKEY.ExpireDate); // Vip 到期日期
		memberInfo.session_id = info.getStringValue(XLUserInfo.USERINFOKEY.SessionID); // Sessionid
		memberInfo._jumpkey = info.getStringValue(XLUserInfo.USERINFOKEY.JumpKey); // jumpKey
		memberInfo.vas_type = info.getIntValue(XLUserInfo.USERINFOKEY.VasType); // 业务类型
		
		return memberInfo;
	}
}
