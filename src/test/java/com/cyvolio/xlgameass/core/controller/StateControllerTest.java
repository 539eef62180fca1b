package com.cyvolio.xlgameass.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvolio.server.DownloadEndpoints;
import com.cyvolio.server.ReplacementServer;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.StateCount;

import java.time.Duration;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A statistics report goes through StatManager to URL_STATE_SYS; while the server is down it waits
 * in the StateCount table and is sent with the next report.
 */
@RunWith(RobolectricTestRunner.class)
public class StateControllerTest {
	private static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private interface Condition {
		boolean holds();
	}

	/** Runs the loopers (StatManager's thread waits 500 ms of the clock first) until c holds. */
	private static void waitFor(Condition c) throws InterruptedException {
		long end = System.nanoTime() + 10000000000L;
		while (!c.holds() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(c.holds());
	}

	private static StateCount waiting(String pkg) {
		for (StateCount s : MainDbHelper.getDaoSession().getStateCountDao().loadAll()) {
			if (s.getPostData().contains("pkg=" + pkg + "&")) {
				return s;
			}
		}
		return null;
	}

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
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				StateCount s = waiting("com.test.stat");
				return s != null && s.getTryCount() == 1;
			}
		});
		assertTrue(report("6", "com.test.stat") == null);

		endpoints.statsDown = false;
		StateController.getInstance().addGame("com.test.stat2", "加入", "1");
		waitFor(new Condition() {
			@Override
			public boolean holds() {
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
