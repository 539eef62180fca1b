/*
 * Int codes 0 to 4, one for each share destination, with no other members.
 */
package com.cyvolio.xlgameass.model;

public class ShareItemModel {
	
	public static final int TYPE_WEIXIN_CIRCLE = 0;
	public static final int TYPE_WEIXIN_FRIEND = 1;
	public static final int TYPE_QZONE = 2;
	public static final int TYPE_QQ = 3;
	public static final int TYPE_SINA = 4;
}
