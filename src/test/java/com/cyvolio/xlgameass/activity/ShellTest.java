package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.server.Request;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.floating.FloatingWindowService;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The start: splash, first-run guide, blacklist, the main screen's tabs and its check-in prompt. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	private static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The floating ball service that AssMainActivity binds: under Robolectric a bound service is
	 * created only when the test hands its binder over.
	 */
	@Before
	public void setUp() {
		serveFloatingBall();
	}

	static void serveFloatingBall() {
		Application app = RuntimeEnvironment.getApplication();
		FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatingWindowService.class), service.onBind(null));
	}

	/**
	 * Runs the main looper in small steps, its clock going with the real one, until check holds,
	 * for at most 30 s. The small steps see a toast before a later one replaces it.
	 */
	static void waitFor(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!check.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	/** The next activity of type that from starts, waiting for it. */
	static Intent started(final Activity from, final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The text of the last toast the app showed (a SmartToast window). */
	static String lastToast() throws Exception {
		Field last = SmartToast.class.getDeclaredField("mLastToast");
		last.setAccessible(true);
		SmartToast toast = (SmartToast) last.get(null);
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
	}

	private static int requests(String endpoint) {
		int n = 0;
		for (Request r : server.log) {
			if (r.name().equals(endpoint)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void firstLaunchShowsTheGuideAndItsButtonOpensTheMainScreen() throws Exception {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final View splash = loading.findViewById(R.id.start_page_showview);
		assertEquals(View.VISIBLE, splash.getVisibility());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.getVisibility() == View.GONE;
			}
		});
		assertFalse(loading.isFinishing());
		final ViewPager pager = (ViewPager) loading.findViewById(R.id.start_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		final View[] button = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < pager.getChildCount(); i++) {
					View b = pager.getChildAt(i).findViewById(R.id.page_btn);
					if (b.getVisibility() == View.VISIBLE) {
						button[0] = b;
					}
				}
				return button[0] != null;
			}
		});
		button[0].performClick();
		started(loading, AssMainActivity.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void laterLaunchGoesFromTheSplashStraightToTheMainScreenOnTab2() throws Exception {
		ConfigUtil.needShowGuideView();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent main = started(loading, AssMainActivity.class);
		assertTrue(loading.isFinishing());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.start_page_showview).getVisibility());

		AssMainActivity activity = Robolectric.buildActivity(AssMainActivity.class, main).setup().get();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.indicator);
		assertEquals(5, tabs.getChildCount());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		// A tap on a tab switches the page.
		tabs.getChildAt(4).performClick();
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(4).isSelected());
	}

	@Test
	public void blacklistedModelGetsTheRefusalToastAndCloses() throws Exception {
		ShadowBuild.setModel("google_sdk");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(loading.isFinishing());
		assertEquals("无法在当前设备运行。", lastToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void dailyCheckInPromptOpensOnceADayForALoggedInUser() throws Exception {
		// Logged out: no check-in query at all.
		Robolectric.buildActivity(AssMainActivity.class).setup();
		assertEquals(0, requests("chkin_record"));

		AssLogInManager.getInstance().logIn(1, 81, server.state().openSession("81"), "", "");
		AssMainActivity first = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		started(first, ChkinActivity.class);
		assertEquals(Utils.getCurDate(), ConfigUtil.getPopupChkinDate());
		assertEquals(1, requests("chkin_record"));

		// Prompted today already: the next start does not ask again.
		final int conf = requests("query_conf_info");
		AssMainActivity second = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return requests("query_conf_info") > conf;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, requests("chkin_record"));
		for (Intent next = shadowOf(second).getNextStartedActivity(); next != null; next = shadowOf(second).getNextStartedActivity()) {
			assertFalse(next.getComponent().getClassName().equals(ChkinActivity.class.getName()));
		}
	}
}
