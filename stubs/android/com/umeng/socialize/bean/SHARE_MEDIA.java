/*
 * Stand-in for the Umeng social SDK's platform list, which can't be had: the platforms that the
 * app's share panel offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE,
	WEIXIN,
	QQ,
	QZONE,
	SINA
}
