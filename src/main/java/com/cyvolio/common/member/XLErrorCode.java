package com.cyvolio.common.member;

/**
 * The user SDK's error codes: 0 is success, the others come from the sign-in service or, when it
 * could not be reached or answered nonsense, from the SDK itself.
 */
public class XLErrorCode {
	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = -1;
	public static final int PACKET_ERROR = -2;

	public static String getErrorDesc(int errorCode) {
		switch (errorCode) {
		case SUCCESS:
			return "成功";
		case NETWORK_ERROR:
			return "网络错误";
		case PACKET_ERROR:
			return "服务器应答错误";
		case 1:
			return "验证码错误";
		case 2:
			return "帐号不存在";
		case 3:
			return "密码错误";
		case 4:
			return "登录态无效";
		case 6:
			return "需要验证码";
		case 7:
			return "帐号被锁定";
		default:
			return "未知错误";
		}
	}
}
