package com.cyvolio.xlgameass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.server.Request;
import com.cyvolio.xlgameass.floating.FloatingWindowService;
import com.cyvolio.xlgameass.logic.AssLogInManager;
import com.cyvolio.xlgameass.widget.Toast.SmartToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the app's tests share: a replacement server for each test class, pointed at by the app, and
 * the helpers that drive the paused main looper and read the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** How long waitFor waits at most. */
	private static final long WAIT_MS = 30000;

	/** How long a step of waitFor sleeps, and how far it moves the looper's clock on. */
	private static final long STEP_MS = 5;

	/** The test class's server; a test that stops it starts a new one here. */
	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Lets the answers that the test's screens still wait for land while those screens are alive,
	 * not in the next test: runs the main looper until the server has had no request for 500 ms.
	 */
	@After
	public void settle() throws Exception {
		final long[] last = { 0, System.currentTimeMillis() };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (server.log.size() != last[0]) {
					last[0] = server.log.size();
					last[1] = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - last[1] >= 500;
			}
		});
	}

	/**
	 * The floating ball service that AssMainActivity binds: under Robolectric a bound service is
	 * created only when the test hands its binder over, as the system would.
	 */
	protected static void serveFloatingBall() {
		Application app = RuntimeEnvironment.getApplication();
		FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatingWindowService.class), service.onBind(null));
	}

	/**
	 * Runs the main looper in small steps, its clock going with the real one, until check holds, for
	 * at most 30 s: each step sleeps a few ms, moves the looper's clock on by as much and runs the
	 * tasks then due, the ones that they post for now too. The small steps see a toast before a later
	 * one replaces it, and a step's tasks run whole, as the system runs them.
	 */
	protected static void waitFor(Callable<Boolean> check) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!check.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(STEP_MS);
			looper.idleFor(Duration.ofMillis(STEP_MS));
		}
	}

	/** Holds once view is visible. */
	protected static Callable<Boolean> shown(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	/** The text of the text view id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * How many requests the server got so far with part in their method and address
	 * ("GET /.../found_stry?&B=2"): an endpoint's name, or a piece of its path and query.
	 */
	protected static int requests(String part) {
		int n = 0;
		for (Request request : server.log) {
			if (request.toString().contains(part)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Logs the user uid in (type 1, no names) with a session that the server opened, as the sign-in
	 * service hands it out, and returns the session.
	 */
	protected static String logIn(int uid) {
		String session = server.state().openSession(String.valueOf(uid));
		AssLogInManager.getInstance().logIn(1, uid, session, "", "");
		return session;
	}

	/** The next activity of type that from starts, waiting for it; the ones before it are passed over. */
	protected static Intent started(final Activity from, final Class<?> type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Sets up the next activity that from started, which must be of type. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the last toast the app showed (a SmartToast window), or null if none. */
	protected static String lastToast() throws Exception {
		Field last = SmartToast.class.getDeclaredField("mLastToast");
		last.setAccessible(true);
		SmartToast toast = (SmartToast) last.get(null);
		return toast == null ? null : firstText(toast.getView());
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = firstText(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}
}
