/*
 * Shows a four-row SlideListView in a plain activity and swipes its third row sideways, collecting
 * the positions the remove listener reports. A 40-pixel swipe must leave the list alone, while a
 * swipe of two thirds of the width must report position 2 once and leave the row's horizontal
 * translation back at zero.
 */
package com.cyvolio.xlgameass.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Swiping a row of a SlideListView far enough removes it; a short swipe does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideListViewTest {

	/**
	 * Filled by the remove listener; a new list for each test instance.
	 */
	private final List<Integer> removed = new ArrayList<Integer>();

	@Test
	public void longSwipeRemovesTheRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlideListView list = new SlideListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c", "d")));
		list.setRemoveListener(new SlideListView.RemoveListener() {
			@Override
			public void removeItem(int position) {
				removed.add(position);
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// The vertical centre of the third child, read after the looper idle gave the list its
		// layout.
		float rowY = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;

		swipe(list, rowY, 40);
		assertEquals("a short swipe keeps the row", 0, removed.size());
		// Integer arithmetic on the width: a list 480 pixels wide gives a 320-pixel swipe.
		swipe(list, rowY, list.getWidth() * 2 / 3);
		assertEquals(Arrays.asList(2), removed);
		assertEquals("the row is back in place", 0f, list.getChildAt(2).getTranslationX(), 0);
	}

	private static void swipe(SlideListView list, float y, float distance) {
		// Five moves 50 ms apart and an up at 300 ms, all at one y starting from x = 10, so the
		// gesture is purely horizontal.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 10 + distance * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 10 + distance, y, 0));
		// Runs the main looper's pending work so the row's movement after release ends before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
