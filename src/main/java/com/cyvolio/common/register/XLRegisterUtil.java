package com.cyvolio.common.register;

import android.content.Context;

import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.handler.HttpResponseHandler;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.xlgameass.app.HttpSetting;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The register SDK: sends the SMS code to a phone and registers or logs in by phone and code, at
 * the sign-in service on the app's server address. The answers go to every attached listener on
 * the main thread.
 */
public class XLRegisterUtil {
	private static final XLRegisterUtil s_instance = new XLRegisterUtil();
	/** The code that the listeners get when the service could not be reached or answered nonsense. */
	private static final int NETWORK_ERROR = -1;

	private final List<XLRegisterListener> mListeners = new ArrayList<XLRegisterListener>();
	private Context mContext;
	private int mProductId;
	private String mFrom = "";

	public static XLRegisterUtil getInstance() {
		return s_instance;
	}

	public void init(Context context, int productId, String from) {
		mContext = context;
		mProductId = productId;
		mFrom = from;
	}

	public void uninit() {
		mContext = null;
	}

	public synchronized void attachListener(XLRegisterListener listener) {
		mListeners.add(listener);
	}

	public synchronized void dettachListener(XLRegisterListener listener) {
		mListeners.remove(listener);
	}

	private synchronized List<XLRegisterListener> listeners() {
		return new ArrayList<XLRegisterListener>(mListeners);
	}

	/** Sends an SMS code of a type (2: register or log in) to phone; answers onSendMessage. */
	public void sendPhoneMessageEx(String phone, int type, Context context) {
		post("reg_send_message", new String[] { "phone", phone, "type", String.valueOf(type) }, new Answer() {
			@Override
			void onAnswer(int code, JSONObject json) {
				for (XLRegisterListener l : listeners()) {
					l.onSendMessage(code, json.optString("errmsg"), json.optInt("errno"), json.optInt("verifytype"));
				}
			}
		});
	}

	/**
	 * Registers phone with the SMS code it got, or logs it in if it has an account (code 201). Either
	 * way the user SDK's current user is this user, with the session that logout ends.
	 */
	public void phoneRegister(String phone, String smsCode) {
		post("reg_phone_register", new String[] { "phone", phone, "code", smsCode }, new Answer() {
			@Override
			void onAnswer(int code, JSONObject json) {
				if (code == 200 || code == 201) {
					XLUserInfo user = XLUserUtil.getInstance().getCurrentUser();
					user.clearUserData();
					user.putUserData(XLUserInfo.USERINFOKEY.UserID, json.optInt("user_id", -1));
					user.putUserData(XLUserInfo.USERINFOKEY.SessionID, json.optString("sessionid"));
					user.putLoginStatus(XLUserInfo.LOGIN_STATE.LS_LOGINED);
				}
				for (XLRegisterListener l : listeners()) {
					l.onPhoneRegister(code, json.optString("errmsg"), json.optInt("errno"), json.optInt("user_id", -1),
							json.optString("sessionid"));
				}
			}
		});
	}

	private void post(String path, String[] fields, final Answer answer) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		form.add(new BasicNameValuePair("productid", String.valueOf(mProductId)));
		form.add(new BasicNameValuePair("from", mFrom));
		try {
			new AsyncHttpClient().post(mContext, HttpSetting.SERVER() + "/" + path, new UrlEncodedFormEntity(form, "UTF-8"),
					"application/x-www-form-urlencoded", answer);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the service's JSON answer; anything else counts as NETWORK_ERROR. */
	private abstract static class Answer extends HttpResponseHandler {
		abstract void onAnswer(int code, JSONObject json);

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			JSONObject json;
			try {
				json = new JSONObject(new String(body, "UTF-8"));
			} catch (Exception e) {
				onAnswer(NETWORK_ERROR, new JSONObject());
				return;
			}
			onAnswer(json.optInt("code", NETWORK_ERROR), json);
		}

		@Override
		public void onFailure(Throwable error, byte[] body) {
			super.onFailure(error, body);
			onAnswer(NETWORK_ERROR, new JSONObject());
		}
	}
}
