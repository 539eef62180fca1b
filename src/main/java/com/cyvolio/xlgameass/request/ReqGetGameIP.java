/*
 * Request type that passes its POST flag, bundle and response callback unchanged to RequestBase,
 * and whose getUrl gives null.
 */
package com.cyvolio.xlgameass.request;

import android.os.Bundle;

/**
 * 获取游戏IP
 * 
 * 
 */
public class ReqGetGameIP extends RequestBase{

	public ReqGetGameIP(boolean isPost, Bundle bundle,
			OnRequestResponse onRspCallback) {
		super(isPost, bundle, onRspCallback);
	}

	@Override
	protected String getUrl(Bundle bundle) {
		return null;
	}
}
