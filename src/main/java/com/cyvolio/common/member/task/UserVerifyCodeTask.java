/*
 * Asks the verify-code service with a GET whose query holds the type and a key made once per task.
 * onAnswer ends the task with the key, image type and raw bytes, and onResult ends it with an
 * empty image and the service's code. fireEvent reads either bundle for the listener.
 */
package com.cyvolio.common.member.task;

import android.os.Bundle;

import com.cyvolio.common.member.XLErrorCode;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fetches a verify-code image of a type ("MEA") for a new random key, which the check of its code
 * then names.
 */
public class UserVerifyCodeTask extends UserTask {
	private static final String KEY = "verifyKey";
	private static final String IMAGE_TYPE = "imageType";
	private static final String IMAGE = "image";
	private String mType = "";

	public UserVerifyCodeTask(XLUserUtil util) {
		super(util);
	}

	public void putTaskParam(String verifyType) {
		mType = verifyType;
	}

	/**
	 * Made once per task: a UUID's 36 characters minus its four dashes leave 32 hex digits, so
	 * each task asks for and names its own image.
	 */
	private final String mKey = UUID.randomUUID().toString().replace("-", "");

	@Override
	public boolean execute() {
		// With type MEA the query reads t=MEA&key= followed by the 32 digits.
		return get(XLUserUtil.VERIFYCODE_REQUEST, "t=" + mType + "&key=" + mKey);
	}

	@Override
	protected void onAnswer(Header[] headers, byte[] body) {
		int imageType = 0;
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase("Content-Type")) {
				// image/png gives 1, image/jpeg gives 2, anything else 0; when several
				// Content-Type headers come, the last one decides.
				imageType = header.getValue().contains("png") ? 1 : header.getValue().contains("jpeg") ? 2 : 0;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString(KEY, mKey);
		bundle.putInt(IMAGE_TYPE, imageType);
		bundle.putByteArray(IMAGE, body);
		// Type 0 means the body is no known image, so the task ends with PACKET_ERROR while the
		// bytes still go into the bundle.
		finish(imageType == 0 ? XLErrorCode.PACKET_ERROR : XLErrorCode.SUCCESS, null, bundle);
	}

	@Override
	protected void onResult(int errorCode, JSONObject json) {
		Bundle bundle = new Bundle();
		// An empty array rather than none, because Bundle.getByteArray would hand the listener
		// null for a missing key.
		bundle.putByteArray(IMAGE, new byte[0]);
		finish(errorCode, json, bundle);
	}

	@Override
	public boolean fireEvent(XLOnUserListener listener, Bundle bundle) {
		// On the onResult path no key or type was stored, so the listener gets an empty key and
		// image type 0.
		return listener.onUserVerifyCodeUpdated(errorCode(bundle), bundle.getString(KEY, ""), bundle.getInt(IMAGE_TYPE),
				bundle.getByteArray(IMAGE), getUserData(), getTaskId());
	}
}
