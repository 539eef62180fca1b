/* Stand-in for the Umeng push SDK's UMessage: a pushed message with its custom fields. */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
	public Map<String, String> extra;
}
