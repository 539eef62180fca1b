package com.cyvolio.common.httpclient;

import android.content.Context;

import com.cyvolio.common.httpclient.handler.HttpResponseHandler;

import org.apache.http.HttpEntity;

/**
 * An HTTP client that answers through a {@link HttpResponseHandler}.
 */
public abstract class BaseHttpClient {

	public abstract void get(String url, HttpResponseHandler handler);

	public abstract void post(Context context, String url, HttpEntity entity, String contentType,
			HttpResponseHandler handler);
}
