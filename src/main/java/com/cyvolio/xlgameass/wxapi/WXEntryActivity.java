/*
 * Empty subclass that takes all its behavior from WXCallbackActivity.
 */
package com.cyvolio.xlgameass.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
