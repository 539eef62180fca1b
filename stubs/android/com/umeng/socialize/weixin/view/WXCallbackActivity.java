/*
 * Stand-in for the Umeng social SDK's WeChat callback screen, which can't be had: with no WeChat
 * SDK there is no result to take, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
