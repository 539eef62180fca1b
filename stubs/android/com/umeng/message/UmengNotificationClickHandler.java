/* Stand-in for the Umeng push SDK's notification click handler; a tap on a notification with a custom action comes here. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage message) {
	}
}
