/*
 * Runs ReqQueryConfigInfo against the test server and keeps what its listener receives in a
 * three-slot array: the result, the code and the message. One test reads the configuration items
 * out of the returned Bundle; the other sends the request to a stopped server and expects code 1
 * with no result.
 */
package com.cyvolio.xlgameass.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.app.HttpSetting;
import com.cyvolio.xlgameass.logic.ConfItem;
import com.cyvolio.xlgameass.utils.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ReqQueryConfigInfoTest extends AppTestCase {
	/** Sends the request and runs the main looper until the listener has answered into answer. */
	private static void send(RequestBase req, final Object[] answer) throws Exception {
		req.request();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The code slot is filled by the listener with a boxed int, so it is non-null
				// exactly once an answer has come.
				return answer[1] != null;
			}
		});
	}

	private static RequestBase.OnRequestResponse into(final Object[] answer) {
		return new RequestBase.OnRequestResponse() {
			@Override
			public void onResponse(Object opt, int code, String msg) {
				answer[0] = opt;
				answer[1] = code;
				answer[2] = msg;
			}
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsTheServersConfItems() throws Exception {
		Object[] answer = new Object[3];
		send(new ReqQueryConfigInfo(false, new Bundle(), into(answer)), answer);
		assertEquals(0, answer[1]);
		Bundle bd = (Bundle) answer[0];
		assertEquals(0, bd.getInt("errCode"));
		Map<String, String> items = new HashMap<String, String>();
		// conf_info holds a serializable list of ConfItem, turned into a key-to-value map so
		// single items can be checked.
		for (ConfItem item : (ArrayList<ConfItem>) bd.getSerializable("conf_info")) {
			items.put(item.getKey(), item.getValue());
		}
		assertEquals("1", items.get("brief_version_turnon"));
		// The last request the server logged must be the configuration query.
		assertTrue(server.log.get(server.log.size() - 1).toString().contains("query_conf_info"));
	}

	@Test
	public void serverDownGivesCodeOneAfterTheRetry() throws Exception {
		// Starting then stopping gives a server that no longer answers.
		ReplacementServer down = ReplacementServer.start();
		down.stop();
		try {
			// A best node makes RequestBase retry once on it before the listener hears of it.
			ConfigUtil.setBestNode("127.0.0.1");
			Object[] answer = new Object[3];
			send(new ReqQueryConfigInfo(false, new Bundle(), into(answer)), answer);
			assertEquals(1, answer[1]);
			assertNull(answer[0]);
		} finally {
			// Whatever happens above, the server address property is put back to the shared test
			// server so later tests reach it again.
			System.setProperty(HttpSetting.SERVER_PROPERTY, server.baseUrl());
		}
	}
}
