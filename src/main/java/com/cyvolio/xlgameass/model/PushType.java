/*
 * Named string keys for push page types; the fields are static but not final.
 */
package com.cyvolio.xlgameass.model;

public class PushType {
	
	public static String START_PAGE_NAME ="type_start_page";   //开屏广告
	
	public static String PAGE_FOUND_LIBAO ="faxian_libao";   //发现频道礼包推送
	
	public static String PAGE_FOUND_GONGLUE ="faxian_gonglue";  //发现频道攻略推送

}
