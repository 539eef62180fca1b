/*
 * Carries one member's account, VIP, storage and profile data as public fields. They are filled
 * either one by one, as XLUserInfo.toMemberInfo does, or from a server JSON object through the
 * second constructor. Only the introduction text is private: setUser_introduction changes it and
 * passes each new value to an optional OnIntroductionChange listener. Because the class is
 * Serializable, its fields and serialVersionUID together define its stored form.
 */
package com.cyvolio.member;

import java.io.Serializable;

import org.json.JSONObject;

public class MemberInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isVip;
	public boolean isExp;
	public long userid=0;//用户id
	public boolean isNew;
	/** 用户名 */
	public String _username;
	/** 用户昵称 */
	public String _nickname;
	/** VIP等级号码 */
	public int level;
	/** VIP等级号码 */
	public int vip_rank=0;
	/** VIP过期时间 */
	public String expire_date;
	public long max_space=0;
	public long available_space=0;
	/** 是否是白金会员 */
	public boolean is_platinum;
	/** 是否是年费会员 */
	public boolean is_year;
	public String icon_url;
	public int payid;
	public String payname;
	public boolean isSonAccount;
	public int vas_type;
	public String _jumpkey;
	public int jumpkey_len;
	public String session_id = "";
	public int session_id_len;
	public String local_icon_url;
	public boolean isNickNameOk = false;
	public boolean isSpaceOk = false;
	private String user_introduction;
	
	public String head_image_url;// 头像地址
	public int user_share; //分享次数
	public int user_bylike;//被喜欢次数
    public int distance;//距离
    
	public MemberInfo() {

	}
	/**
	 * Reads each field with org.json's opt methods, which return 0 or an empty string for absent
	 * keys instead of throwing, so a partial object still builds. Fields not read here, such as
	 * the VIP flags and session data, keep their defaults.
	 */
	public MemberInfo(JSONObject userJson) {
       userid=userJson.optLong("user_id");
       _username=userJson.optString("user_name");
       _nickname=userJson.optString("user_nick");		//昵称
       if (_nickname==null) {
    	   _nickname=_username;
	   }
       level=userJson.optInt("vip_level");//vip
       distance=userJson.optInt("distance");//距离
       user_introduction=userJson.optString("user_introduction");//个人签名 
       user_share=userJson.optInt("shared");//分享数
       user_bylike=userJson.optInt("loved");
       head_image_url=userJson.optString("head_image");			
	}
	private OnIntroductionChange mOnIntroductionChange;

	public OnIntroductionChange getmOnIntroductionChange() {
		return mOnIntroductionChange;
	}


	public void setmOnIntroductionChange(
			OnIntroductionChange mOnIntroductionChange) {
		this.mOnIntroductionChange = mOnIntroductionChange;
	}


	public String getUser_introduction() {
		return user_introduction;
	}


	/**
	 * Stores the value first and then notifies, so a listener that calls getUser_introduction sees
	 * the new text. With no listener set, the value is only stored.
	 */
	public void setUser_introduction(String user_introduction) {
		this.user_introduction = user_introduction;
		if (mOnIntroductionChange != null) {
			mOnIntroductionChange.onIntroChange(user_introduction);
		}
	}


	/**
	 * Callback for code that must follow edits to the introduction; it receives the newly set
	 * text.
	 */
	public interface OnIntroductionChange {
		public void onIntroChange(String user_introduction);
	}

	@Override
	public String toString() {
		// Builds a tab-separated debug line covering the VIP, account, storage, icon and session
		// fields; the pay, jump key, profile and distance fields are not included.
		StringBuffer sb = new StringBuffer();
		sb.append(" isVip=").append(isVip).append("\t");
		sb.append(" isExp=").append(isExp).append("\t");
		sb.append(" userid=").append(userid).append("\t");
		sb.append(" isNew=").append(isNew).append("\t");
		sb.append(" _username=").append(_username).append("\t");
		sb.append(" _nickname=").append(_nickname).append("\t");
		sb.append(" level=").append(level).append("\t");
		sb.append(" vip_rank=").append(vip_rank).append("\t");
		sb.append(" expire_date=").append(expire_date).append("\t");
		sb.append(" max_space=").append(max_space).append("\t");
		sb.append(" available_space=").append(available_space).append("\t");
		sb.append(" is_platinum=").append(is_platinum).append("\t");
		sb.append(" is_year=").append(is_year).append("\t");
		sb.append(" icon_url=").append(icon_url).append("\t");
		sb.append(" session_id=").append(session_id).append("\t");
		sb.append(" session_id_len=").append(session_id_len).append("\t");
		return sb.toString();
	}
}
