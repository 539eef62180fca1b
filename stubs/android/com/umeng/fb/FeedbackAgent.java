/*
 * Stand-in for the Umeng feedback SDK, which can't be had: one conversation whose replies go to
 * the replacement server (<server>/feedback) as JSON, with the device's package and the user info
 * that was set.
 */
package com.umeng.fb;

import android.content.Context;

import com.cyvolio.xlgameass.app.HttpSetting;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FeedbackAgent {
	private final Context mContext;
	private final Conversation mConversation = new Conversation(this);
	private UserInfo mUserInfo;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setDebug(boolean debug) {
	}

	public Conversation getDefaultConversation() {
		return mConversation;
	}

	public synchronized UserInfo getUserInfo() {
		return mUserInfo;
	}

	public synchronized void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}

	/** Sends the user info alone; true when the server took it. Blocks: call it off the main thread. */
	public boolean updateUserInfo() {
		try {
			return post(new JSONObject()).getInt("errcode") == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Posts body, with the package and the user info added, and returns the server's answer. */
	public JSONObject post(JSONObject body) throws Exception {
		body.put("app", mContext.getPackageName());
		UserInfo info = getUserInfo();
		Map<String, String> contact = info == null ? null : info.getContact();
		if (contact != null) {
			body.put("contact", new JSONObject(contact));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpSetting.SERVER() + "/feedback").openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != 200) {
				throw new Exception("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
		} finally {
			c.disconnect();
		}
	}
}
