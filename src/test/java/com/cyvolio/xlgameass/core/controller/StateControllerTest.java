/*
 * Sends one report while the test server refuses statistics and checks that it is stored with one
 * try and not received. It then lets the server accept and sends a second report, after which both
 * reach the server and the stored row is gone. The helpers search the StateCount rows and the
 * server's received stats by package.
 */
package com.cyvolio.xlgameass.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvolio.server.DownloadEndpoints;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.StateCount;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * A statistics report goes through StatManager to URL_STATE_SYS; while the server is down it waits
 * in the StateCount table and is sent with the next report.
 */
public class StateControllerTest extends AppTestCase {
	/**
	 * Matches "pkg=<pkg>&" in the stored post data; the trailing & keeps com.test.stat from
	 * matching a row for com.test.stat2. Returns null when no row matches.
	 */
	private static StateCount waiting(String pkg) {
		for (StateCount s : MainDbHelper.getDaoSession().getStateCountDao().loadAll()) {
			if (s.getPostData().contains("pkg=" + pkg + "&")) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Returns the stat whose type field u and package both match, among those the server has
	 * received, or null.
	 */
	private static Map<String, String> report(String type, String pkg) {
		for (Map<String, String> stat : DownloadEndpoints.of(server).stats) {
			if (type.equals(stat.get("u")) && pkg.equals(stat.get("pkg"))) {
				return stat;
			}
		}
		return null;
	}

	@Test
	public void aReportReachesTheServerOrWaitsInStateCountUntilItIsUp() throws Exception {
		DownloadEndpoints endpoints = DownloadEndpoints.of(server);
		endpoints.statsDown = true;
		StateController.getInstance().recommendedGame("com.test.stat", "统计测试", "12", 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StateCount s = waiting("com.test.stat");
				// A try count of 1 shows that one failed send was recorded before the report was
				// kept.
				return s != null && s.getTryCount() == 1;
			}
		});
		assertTrue(report("6", "com.test.stat") == null);

		// With the server up again, sending any new report is what carries the waiting one, so the
		// wait below needs both reports and the row's removal.
		endpoints.statsDown = false;
		StateController.getInstance().addGame("com.test.stat2", "加入", "1");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return report("6", "com.test.stat") != null && report("8", "com.test.stat2") != null
						&& waiting("com.test.stat") == null;
			}
		});
		Map<String, String> game = report("6", "com.test.stat");
		assertEquals("统计测试", game.get("name"));
		assertEquals("0", game.get("action"));
		assertEquals("cyvolio", game.get("u9"));
		assertEquals("1", report("8", "com.test.stat2").get("vcode"));
	}
}
