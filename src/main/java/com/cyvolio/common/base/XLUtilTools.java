/*
 * Static string helpers for URLs and server replies: one pulls the host out of a URL, the other
 * strips a JSONP wrapper down to its JSON text.
 */
package com.cyvolio.common.base;

/**
 * 底层一些通用的工具函数。
 * 
 */
public final class XLUtilTools {

	/**
	 * 根据URL获取URL的服务器域名。
	 *
	 * @param url
	 *            下载链接。
	 * @return 服务器域名 失败返回空字符串。
	 */
	public static final String getServerDomain(String url) {
		String vDomain = "";
		if (url != null) {
			int start1 = url.indexOf("://");
			if (start1 != -1) {
				start1 += "://".length();
				int start2 = url.indexOf(":", start1);
				if (start2 == -1) {
					start2 = url.indexOf("/", start1);
				}
				if (start2 > -1) {
					vDomain = url.substring(start1, start2);
				}

			}
		}
		return vDomain;
	}

	/**
	 * 解析从服务器返回的jsonp字符串,并返回json字串.
	 *
	 * @param aJsonpString
	 *            jsonp字符串.
	 * @return String 第一个"("与最后一个")"之间的json串。
	 */
	public static final String parseJSONPString(String aJsonpString) {
		// Keeps the text after the first "(" and before the last ")", so cb({"a":1}) yields
		// {"a":1}.
		String str = aJsonpString.substring(aJsonpString.indexOf("(") + 1);
		return str.substring(0,str.lastIndexOf(")"));
	}
}
