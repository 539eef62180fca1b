/*
 * Stand-in for the Umeng feedback SDK's Conversation: the user's replies wait until sync sends
 * them, with the agent's user info, to the replacement server (<server>/feedback); the listener
 * hears on the main thread which replies were sent (none when sending failed). A reply that the
 * server refused is not sent again; one that could not reach it waits for the next sync. The server
 * sends no developer replies.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final FeedbackAgent mAgent;
	private final List<Reply> mReplies = new ArrayList<Reply>();
	private final List<Reply> mPending = new ArrayList<Reply>();

	public Conversation(FeedbackAgent agent) {
		mAgent = agent;
	}

	public synchronized void addUserReply(String content) {
		mPending.add(new Reply(content));
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sending;
		synchronized (this) {
			sending = new ArrayList<Reply>(mPending);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<Reply> received = new ArrayList<Reply>(); // no developer replies come
				try {
					JSONArray contents = new JSONArray();
					for (Reply r : sending) {
						contents.put(r.content);
					}
					JSONObject body = new JSONObject();
					body.put("replies", contents);
					boolean accepted = mAgent.post(body).getInt("errcode") == 0;
					synchronized (Conversation.this) {
						mPending.removeAll(sending);
						if (accepted) {
							sent.addAll(sending);
							mReplies.addAll(sending);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onReceiveDevReply(received);
						listener.onSendUserReply(sent);
					}
				});
			}
		}).start();
	}
}
