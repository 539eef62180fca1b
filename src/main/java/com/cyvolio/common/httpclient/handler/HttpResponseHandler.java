package com.cyvolio.common.httpclient.handler;

import com.cyvolio.xlgameass.utils.Log;

import org.apache.http.Header;

/**
 * The answer to one request, called on the main thread: onSuccess for a 2xx status, onFailure for
 * any other status or when the request could not be made.
 */
public class HttpResponseHandler {
	private static final String TAG = "HttpResponseHandler";

	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
	}

	public void onFailure(Throwable error, byte[] body) {
		Log.w(TAG, "onFailure " + error);
	}
}
