package com.cyvolio.xlgameass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q -B test -Dtest=AppStart; left out of the plain test run): the app under
 * Robolectric, its host here, against the replacement server. Robolectric creates the application
 * from the manifest; the manifest's launcher activity starts, the main looper runs so that the
 * splash moves on (on a first run to the guide, whose button the start taps once, as a user
 * would), and every activity of the app that a shown one starts is shown in turn. Each shown
 * screen's name and the texts of its visible views are printed, and a picture of it is saved as
 * target/start/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	/** How long each screen runs before it is shown, in real time with the looper's clock. */
	private static final long RUN_MS = 6000;

	private static final File OUT = new File("target", "start");

	private int shown;

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		for (File old : OUT.listFiles()) {
			old.delete();
		}
		ReplacementServer server = ReplacementServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The host binds the floating ball service that the main screen asks for.
			AppTestCase.serveFloatingBall();

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
			launcher.setClassName(app, found.get(0).activityInfo.name);

			ArrayDeque<Intent> next = new ArrayDeque<Intent>();
			Set<String> seen = new HashSet<String>();
			next.add(launcher);
			while (!next.isEmpty()) {
				Intent intent = next.poll();
				String name = intent.getComponent().getClassName();
				if (!seen.add(name)) {
					continue;
				}
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
				if (intent == launcher) {
					// The splash as it first shows.
					run(300);
					show(activity);
				}
				run(RUN_MS);
				show(activity);
				ViewPager guide = (ViewPager) activity.findViewById(R.id.start_viewpager);
				if (guide != null && guide.isShown()) {
					guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
					run(500);
					show(activity);
					for (View button : visible((ViewGroup) activity.getWindow().getDecorView(), R.id.page_btn)) {
						button.performClick();
					}
				}
				for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
					if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
						System.out.println("  starts " + started.getComponent().getShortClassName());
						next.add(started);
					} else {
						System.out.println("  starts " + started + " (outside the app)");
					}
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper for ms, its clock going with the real one. */
	private static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Prints the activity's name and visible texts and saves its picture. */
	private void show(Activity activity) throws Exception {
		shown++;
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + shown + " " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		printTexts(root, root);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File(OUT, shown + "-" + activity.getClass().getSimpleName() + ".png");
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			System.out.println("  picture " + out.getPath());
		}
	}

	/** The texts of the views that are shown and not wholly off the window (other pager pages). */
	private static void printTexts(View v, View root) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (!v.isShown() || at[0] >= root.getWidth() || at[0] + v.getWidth() <= 0 || at[1] >= root.getHeight() || at[1] + v.getHeight() <= 0) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i), root);
			}
		}
	}

	private static List<View> visible(ViewGroup root, int id) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child.getId() == id && child.isShown()) {
				views.add(child);
			} else if (child instanceof ViewGroup) {
				views.addAll(visible((ViewGroup) child, id));
			}
		}
		return views;
	}
}
