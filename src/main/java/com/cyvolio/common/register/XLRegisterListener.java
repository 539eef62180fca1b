package com.cyvolio.common.register;

/**
 * The answers of the register SDK, on the main thread. code 200 is success; the others are the
 * service's error codes (300 missing parameter, 301 bad parameter, 600 wrong code...), or -1 when
 * the service could not be reached.
 */
public interface XLRegisterListener {
	boolean onPhoneRegister(int code, String errmsg, int errno, int user_id, String sessionid);

	boolean onSendMessage(int code, String errmsg, int errno, int verifytype);

	boolean onGetVerifyCode(int result, String verifyKey, int verifyCodeCatagory, byte[] data, String userName, String errmsg, String from, String clientVer);

	boolean onOldUserNameRegister(int code, String sessionid, int user_id, int errno, String errmsg, String newUserName, String oldUserName);

	boolean onEmailRegister(int code, String sessionid, int user_id, int errno, String errmsg, String email, String password);

	boolean onCheckNeedVerifyCode(int errno, String from, int type, int rand);

	boolean onCheckPassWordStrength(int errno, String from, int type, int rand);

	boolean onCheckBind(int errno, String from, int type, int rand);

	boolean onModifyPassWord(int errno, String from, int rand);

	boolean onPhoneRegAndLogin(int errno, String from, int type, int rand, String XlVerifyCode);

	boolean onMobileVerifyCodeAccept(String xlVerifyCode, int msgType);
}
