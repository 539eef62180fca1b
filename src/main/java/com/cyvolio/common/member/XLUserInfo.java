/*
 * Holds a signed-in user's attributes in a map keyed by USERINFOKEY, next to a separate login
 * state, and turns them into a MemberInfo. Values go in as plain objects through putUserData and
 * come back through typed getters. Those getters turn a missing entry into 0 or an empty string,
 * so toMemberInfo can copy every field without null checks.
 */
package com.cyvolio.common.member;

import com.cyvolio.member.MemberInfo;

import java.util.HashMap;
import java.util.Map;

public class XLUserInfo {
	/**
	 * 用户登录状态
	 */
	public enum LOGIN_STATE {
		LS_UNLOGIN		//未登录
		, LS_LOGINNING	//正在登录
		, LS_LOGINED	//已经登录
		, LS_LOGINFAILED	//登录失败
		, LS_KICKOUT	//被踢下线
		, LS_INVALIDSESSION	//sessionid失效
	}
	
	public static final int userName = 1;
	/**
	 * 用户信息的key
	 */
	public enum USERINFOKEY {
		UserName		//用户名
		, EncryptedPassword	
		, PasswordCheckNum
		, UserID			//用户ID
		, UserNewNo
		, IsSubAccount	//是否是子帐号
		, NickName
		, Account
		, SessionID
		, JumpKey
		, IsVip			//是否是VIP
		, Rank
		, Order
		, ExpireDate		//过期日期
		, VasType
		, PayId			//付费ID
		, PayName
		, isExpVip			//是否是体验vip
		, Country
		, Province
		, City
		, IsSpecialNum
		, Role
		, IsAutoDeduct
		, IsRemind
		, TodayScore
		, AllowScore
		, PersonalSign
		, VipGrow			//VIP成长值 
		, VipDayGrow		//VIP日成长值
		
		, ImgURL
		, vip_level
	}
	
	/**
	 * Protected, so instances come only from subclasses or from this package.
	 */
	protected XLUserInfo() {
		
	}
	
	private Map<USERINFOKEY, Object> mapUserInfo = new HashMap<USERINFOKEY, Object>();
	/**
	 * Starts as LS_UNLOGIN and changes only through putLoginStatus; clearUserData leaves it as it
	 * is.
	 */
	private LOGIN_STATE lsLoginStatus = LOGIN_STATE.LS_UNLOGIN;
	
	
	
	public final int getIntValue(USERINFOKEY ui) {
		Object oValue = mapUserInfo.get(ui);
		
		// Parses the value's string form, so a stored Integer 12 or String "12" both give 12. A
		// missing key gives 0, and a non-numeric value such as "abc" throws NumberFormatException
		// to the caller.
		return (null == oValue)?0:Integer.parseInt(oValue.toString());
	}
	
	public final String getStringValue(USERINFOKEY ui) {
		Object oValue = mapUserInfo.get(ui);
		
		return (null == oValue)?"":oValue.toString();
	}
	
	public final Object getObjectValue(USERINFOKEY ui) {
		Object oValue = mapUserInfo.get(ui);
		
		return oValue;
	}

    public final void putUserData(USERINFOKEY uik, Object value) {
    	mapUserInfo.put(uik, value);
    }

	/**
	 * 获取登录状态
	 * @return 登录状态
	 */
	public LOGIN_STATE getLoginStatus() {
		return lsLoginStatus;
	}
	
	/**
	 * 放置登录状态
	 * @param loginState 需放置的登录状态
	 */
    public final void putLoginStatus(LOGIN_STATE loginState) {
    	lsLoginStatus = loginState;
    }
    
    /**
     * 清空用户信息
     */
    public final void clearUserData() {
    	mapUserInfo.clear();
    }
    
    public MemberInfo toMemberInfo() {
		MemberInfo mi = new MemberInfo();
		mi.head_image_url=getStringValue(USERINFOKEY.ImgURL);
		// A flag is true only when the stored value parses to exactly 1; a missing key reads as 0
		// and so gives false.
		mi.isVip = getIntValue(USERINFOKEY.IsVip) == 1;
		mi.isSonAccount = getIntValue(USERINFOKEY.IsSubAccount) == 1;
		try {
			// A missing UserID reads as an empty string, which fails to parse. The exception is
			// caught, and userid keeps MemberInfo's default of 0.
			mi.userid = Long.parseLong(getStringValue(USERINFOKEY.UserID));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		mi.level = getIntValue(USERINFOKEY.vip_level);
		mi._username = getStringValue(USERINFOKEY.UserName);
		mi._nickname = getStringValue(XLUserInfo.USERINFOKEY.NickName);
		mi.vip_rank = getIntValue(XLUserInfo.USERINFOKEY.Rank);
		mi.payid = getIntValue(XLUserInfo.USERINFOKEY.PayId);
		mi.payname = getStringValue(XLUserInfo.USERINFOKEY.PayName);
		mi.expire_date = getStringValue(XLUserInfo.USERINFOKEY.ExpireDate);
		mi.session_id = getStringValue(XLUserInfo.USERINFOKEY.SessionID);
		mi._jumpkey = getStringValue(XLUserInfo.USERINFOKEY.JumpKey);
		mi.vas_type = getIntValue(XLUserInfo.USERINFOKEY.VasType);
		return mi;
    }
}
