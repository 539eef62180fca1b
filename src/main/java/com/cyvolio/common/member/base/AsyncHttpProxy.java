package com.cyvolio.common.member.base;

import android.content.Context;

import com.cyvolio.common.httpclient.handler.HttpResponseHandler;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.xlgameass.app.HttpSetting;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user SDK's way to the sign-in service: the address of each request type, on the app's one
 * server address (HttpSetting.SERVER()), and the requests themselves, sent through XLUserUtil's
 * HTTP client with the client's identity added.
 */
public class AsyncHttpProxy {
	private static final AsyncHttpProxy s_instance = new AsyncHttpProxy();

	/** The service's path for each request type, XLUserUtil.LOGIN_REQUEST (1) to PING_REQUEST (12). */
	private static final String[] PATHS = { null, "user_login", "user_sessionid_login", "user_logout",
			"user_keepalive", "user_verify_code", "user_info", "user_portal", "user_pinglive", "user_hspeed",
			"user_lixian", "user_token_login", "user_ping" };

	private Context mContext;
	private int mBusinessType;
	private String mClientVersion = "";

	public static AsyncHttpProxy getInstance() {
		return s_instance;
	}

	public void init(Context context, int businessType, String clientVersion) {
		mContext = context;
		mBusinessType = businessType;
		mClientVersion = clientVersion;
	}

	public void uinit() {
		mContext = null;
	}

	/** The service has one address per request type, so the index is always 0. */
	public int getCurServerIndex(int requestType) {
		return 0;
	}

	public String getSrvUrl(int requestType, int serverIndex) {
		return HttpSetting.SERVER() + "/" + PATHS[requestType];
	}

	/** GETs the request type's address with the query (may be empty). */
	public void get(int requestType, String query, HttpResponseHandler handler) {
		String url = getSrvUrl(requestType, getCurServerIndex(requestType));
		XLUserUtil.getInstance().getHttpClient().get(query.isEmpty() ? url : url + "?" + query, handler);
	}

	/** POSTs the fields (name, value, name, value...) as a form, with the client's identity. */
	public void post(int requestType, String[] fields, HttpResponseHandler handler) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1] == null ? "" : fields[i + 1]));
		}
		form.add(new BasicNameValuePair("businesstype", String.valueOf(mBusinessType)));
		form.add(new BasicNameValuePair("clientversion", mClientVersion));
		form.add(new BasicNameValuePair("peerid", XLUserUtil.getInstance().getPeerId()));
		try {
			XLUserUtil.getInstance().getHttpClient().post(mContext, getSrvUrl(requestType, getCurServerIndex(requestType)),
					new UrlEncodedFormEntity(form, "UTF-8"), "application/x-www-form-urlencoded", handler);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
