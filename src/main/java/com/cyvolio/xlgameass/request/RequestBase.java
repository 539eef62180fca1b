/*
 * Sends one HTTP request on behalf of a subclass, which supplies the URL through getUrl, a POST
 * body through getPostEntityString, and turns the reply into a result object through parasePacket.
 * request() chooses GET or POST. Both request() and retry() attach a handler from getHttpHandler.
 * The handler reports through OnRequestResponse: code 0 with the parsed object on success, or code
 * 1 with the error message on failure. Every handler of an instance shares the mHasRetryed flag,
 * so at most one retry to the best node follows a failure.
 */
package com.cyvolio.xlgameass.request;

import android.content.Context;
import android.os.Bundle;

import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.handler.HttpResponseHandler;
import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBase {
	private static final String UTF8 = "UTF-8";
	private OnRequestResponse mOnRsp;
	private boolean mIsPost;
	protected Bundle mBundle;
	/**
	 * Set on the first failure, so any later failure, including one from the retry itself, goes
	 * straight to the callback.
	 */
	private boolean mHasRetryed = false;
	private static final String TAG = "RequestBase";

	public RequestBase(boolean isPost, Bundle bundle, OnRequestResponse onRsp) {
		if (bundle == null){
			throw new IllegalStateException("RequestBasebundle cannot be null!");
		}
		if (onRsp == null){
			throw new IllegalStateException("RequestBaseonRsp cannot be null!");
		}
		this.mIsPost = isPost;
		this.mBundle = bundle;
		this.mOnRsp = onRsp;
	}

	protected abstract String getUrl(Bundle bundle);

	/**
	 * Default returns null. jsonContent is null when the reply was not a JSON object, so an
	 * override may need the raw content instead.
	 */
	protected Object parasePacket(JSONObject jsonContent, String content) {
		Log.i(TAG, "parasePacket ~~");
		return null;
	}

	protected String getPostEntityString() {
		Log.i(TAG, "getPostEntityString ~~");
		return null;
	}

	private HttpResponseHandler getHttpHandler() {
		return new HttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] result) {
				JSONObject jsonContent = null;
				String rsp = "";
				try {
					rsp = new String(result, UTF8);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "RequestBaseonSuccess statusCode = " + statusCode
						+ " content = ");
				Log.il(TAG, rsp + " url is " + getUrl(mBundle));
				// A reply that is not a JSON object leaves jsonContent null rather than aborting,
				// and parasePacket still runs with the raw text.
				try {
					jsonContent = new JSONObject(rsp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Object opt = parasePacket(jsonContent, rsp);
				if (mOnRsp != null)
					mOnRsp.onResponse(opt, 0, "success");
			}

			@Override
			public void onFailure(Throwable error, byte[] baseResponse) {
				super.onFailure(error, baseResponse);
				// On the first failure the request is sent once to the best node. The caller hears
				// of this error only if retry() could not send.
				if (!mHasRetryed) {
					mHasRetryed = true;
					if (!retry()) {
						if (mOnRsp != null)
							mOnRsp.onResponse(null, 1, error.getMessage());
					}
				} else {
					if (mOnRsp != null)
						mOnRsp.onResponse(null, 1, error.getMessage());
				}
			}

		};

	}

	public boolean request() {
		String url = getUrl(mBundle);
		Log.i(TAG, "RequestBase request------------------> " + url);
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity se = null;
		if (!mIsPost) {
			client.get(url, getHttpHandler());
		} else {
			String ff = getPostEntityString();
			// A null body is posted as an empty entity rather than skipping the POST.
			if (ff == null) {
				ff = "";
			}
			try {
				se = new StringEntity(ff, UTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Returning false tells the caller that nothing was sent, so no callback will follow.
			if (se == null) {
				return false;
			}
			Context ctx = AssApplication.getInstance();
			client.post(ctx, url, se, "application/octet-stream",
					getHttpHandler());
		}
		return true;
	}

	public boolean retry() {
		String bestNode = ConfigUtil.getBestNode();
		Log.i(TAG, "retry, bestNode=" + bestNode);
		// An empty best node leaves nowhere to retry, so the failure handler reports the original
		// error instead.
		if (bestNode.equals("")) {
			return false;
		}
		String tmp_url = getUrl(mBundle);
		StringEntity se = null;
		int pos = tmp_url.lastIndexOf("/");
		String url = "http://" + bestNode + ":8080" + tmp_url.substring(pos);
		Log.i(TAG, "retry, request------------------> " + url);
		AsyncHttpClient client = new AsyncHttpClient();
		if (!mIsPost) {
			client.get(url, getHttpHandler());
		} else {
			String ff = getPostEntityString();
			if (ff == null) {
				ff = "";
			}
			try {
				se = new StringEntity(ff, UTF8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (se == null) {
				return false;
			}
			Context ctx = AssApplication.getInstance();
			client.post(ctx, url, se, "application/octet-stream",
					getHttpHandler());
		}
		return true;
	}

	public interface OnRequestResponse {
		public void onResponse(final Object opt, final int code,
				final String msg);
	}

}
