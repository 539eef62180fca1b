/*
 * Robolectric tests of the app's start-up path and main screen, run against the test server that
 * AppTestCase supplies. Each test builds LoadingActivity, AssMainActivity or the dialogs they open
 * with setup(). It waits on the asynchronous results, such as a view changing visibility or a
 * request count rising, and then reads which activity was started next. The floating ball is
 * served before every test. The one test that changes server config resets it in a finally block,
 * so later tests see the default.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.ConfigUtil;
import com.cyvolio.xlgameass.utils.Utils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: splash, first-run guide, blacklist, the main screen's tabs, the gift tab's red dot,
 * the forced update and the check-in prompt.
 */
public class ShellTest extends AppTestCase {
	@Before
	public void setUp() {
		// Runs before every test, so each activity built below finds the floating ball served.
		serveFloatingBall();
	}

	@Test
	public void firstLaunchShowsTheGuideAndItsButtonOpensTheMainScreen() throws Exception {
		// setup() drives the activity through create, start and resume, so the splash is already
		// laid out when it is read.
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final View splash = loading.findViewById(R.id.start_page_showview);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash hides itself after a delay; only once it is GONE does the guide pager take
		// over.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.getVisibility() == View.GONE;
			}
		});
		// The screen is still alive at this point, which shows that the splash handed over to the
		// guide rather than to the main screen.
		assertFalse(loading.isFinishing());
		final ViewPager pager = (ViewPager) loading.findViewById(R.id.start_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Page index 3 is the last of the four guide pages, the only one whose button the test
		// expects to become visible.
		pager.setCurrentItem(3);
		final View[] button = new View[1];
		// ViewPager keeps neighbouring pages as children too, so every child is searched for the
		// one visible page_btn rather than taking a fixed index.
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
		// Checks that the button started the main screen, then that the loading screen finished
		// itself.
		started(loading, AssMainActivity.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void laterLaunchGoesFromTheSplashStraightToTheMainScreenOnTab2() throws Exception {
		// With this called first, the test expects the splash to skip the guide and go straight to
		// the main screen.
		ConfigUtil.needShowGuideView();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent main = started(loading, AssMainActivity.class);
		assertTrue(loading.isFinishing());
		// The splash is still visible when the loading screen finishes, so the guide was never
		// shown.
		assertEquals(View.VISIBLE, loading.findViewById(R.id.start_page_showview).getVisibility());

		// The intent the splash sent is replayed here, so the main screen opens exactly as it
		// would from the splash.
		AssMainActivity activity = Robolectric.buildActivity(AssMainActivity.class, main).setup().get();
		// Of the five tabs, index 2 is the one selected when the app opens from the splash.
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
	public void theGiftTabsDotShowsOnTab2ForANewGiftListAndHidesOnTab0() throws Exception {
		AssMainActivity main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		// The dot is a child of tab 0, but the test expects it to appear while tab 2 is showing,
		// once the gift list arrives.
		View giftDot = tabs.getChildAt(0).findViewById(R.id.tabPoint);
		waitFor(shown(giftDot));
		tabs.getChildAt(0).performClick();
		// Selecting the gift tab hides its dot straight away, with no wait.
		assertEquals(View.GONE, giftDot.getVisibility());
	}

	@Test
	public void aVersionThatMustUpdateGetsTheDialogWithoutIgnoreAndLeavingItClosesTheMainScreen() throws Exception {
		// Sets this online config key to the running version name, which the test expects to mark
		// the version as one that must update.
		server.state().putOnlineConfig("qiang_zhi_geng_xin", Utils.getVerName(RuntimeEnvironment.getApplication()));
		try {
			ConfigUtil.needShowGuideView();
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			AssMainActivity main = Robolectric.buildActivity(AssMainActivity.class, started(loading, AssMainActivity.class)).setup().get();
			ActivityController<UpdateHelpDialogActivity> dialog = Robolectric.buildActivity(UpdateHelpDialogActivity.class,
					started(main, UpdateHelpDialogActivity.class)).setup();
			assertEquals(View.VISIBLE, dialog.get().findViewById(R.id.update_help_righ_now).getVisibility());
			// The ignore button is hidden, so the user has no way to skip a forced update.
			assertEquals(View.GONE, dialog.get().findViewById(R.id.update_help_ignore).getVisibility());
			dialog.get().finish();
			// The dialog is taken through pause, stop and destroy, so whatever it does on leaving
			// runs before the main screen is checked.
			dialog.pause().stop().destroy();
			assertTrue(main.isFinishing());
		} finally {
			// Clears the key even if an assertion failed, so the forced update does not leak into
			// later tests that share the server.
			server.state().putOnlineConfig("qiang_zhi_geng_xin", "");
		}
	}

	@Test
	public void blacklistedModelGetsTheRefusalToastAndCloses() throws Exception {
		// This model name is expected to be on the app's blacklist, so the loading screen refuses
		// to run.
		ShadowBuild.setModel("google_sdk");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(loading.isFinishing());
		assertEquals("无法在当前设备运行。", lastToast());
		// Advances the main looper's clock by two seconds so that any delayed start would have
		// fired; none may have.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void dailyCheckInPromptOpensOnceADayForALoggedInUser() throws Exception {
		// Logged out: no check-in query at all.
		Robolectric.buildActivity(AssMainActivity.class).setup();
		// A logged-out start sends no check-in query at all, so the count stays at 0.
		assertEquals(0, requests("chkin_record"));

		logIn(81);
		AssMainActivity first = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		started(first, ChkinActivity.class);
		// The prompt records today's date; the second start compares against it to skip the
		// prompt.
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
		// One more second of main looper time gives a delayed check-in query a chance to go out
		// before the count is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, requests("chkin_record"));
		// Drains every activity the second screen started and checks that none of them is the
		// check-in screen.
		for (Intent next = shadowOf(second).getNextStartedActivity(); next != null; next = shadowOf(second).getNextStartedActivity()) {
			assertFalse(next.getComponent().getClassName().equals(ChkinActivity.class.getName()));
		}
	}
}
