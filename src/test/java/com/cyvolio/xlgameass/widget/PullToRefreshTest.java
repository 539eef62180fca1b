/*
 * Drives CustomListView and DragListView with slow synthetic drags in a plain activity and counts
 * refresh and load-more callbacks in two fields. Each view is checked so that a short pull does
 * nothing, a long one fires once, a repeat while busy is ignored, and completing lets the next
 * pull fire; load more fires only once it is switched on. drag sends a down, ten moves 200 ms
 * apart with the looper idled between, and an up, then lets one second of looper time pass.
 */
package com.cyvolio.xlgameass.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.customview.CustomListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull to refresh and load more of the two list views, driven by touch drags.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private Activity activity;
	/**
	 * The listeners bump these counters; JUnit makes a new instance per test, so each test starts
	 * at zero.
	 */
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void customListViewRefreshesOnPullAndLoadsMoreAtTheEnd() {
		CustomListView list = new CustomListView(activity);
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows(40)));
		show(list);

		// From y 100 to 130 is a 30-pixel pull, too short to refresh, against 300 pixels for the
		// pulls that do.
		drag(list, 100, 130);
		assertEquals("a short pull does not refresh", 0, refreshes);
		drag(list, 100, 400);
		assertEquals(1, refreshes);
		drag(list, 100, 400);
		assertEquals("no second refresh while refreshing", 1, refreshes);
		// Ending the refresh lets the next long pull fire again.
		list.onRefreshComplete();
		drag(list, 100, 400);
		assertEquals(2, refreshes);
		list.onRefreshComplete();

		scrollToEnd(list);
		// scrollToEnd reaches the last of the 40 rows, yet load more stays off until
		// setCanLoadMore(true).
		assertEquals("no load more unless it can load more", 0, loads);
		list.setCanLoadMore(true);
		scrollToEnd(list);
		assertEquals(1, loads);
		scrollToEnd(list);
		assertEquals("no second load while loading", 1, loads);
		list.onLoadMoreComplete();
		scrollToEnd(list);
		assertEquals(2, loads);
	}

	@Test
	public void dragListViewRefreshesHeaderAndFooter() {
		// The hot game page's layout, as HotGameFragment inflates it.
		View page = LayoutInflater.from(activity).inflate(R.layout.fragment_hotgame, null);
		DragListView view = (DragListView) page.findViewById(R.id.list);
		view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView v) {
				refreshes++;
			}
		});
		view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				loads++;
			}
		});
		// Rows go in the inner ListView that the DragListView wraps; the drags go to the outer
		// view.
		ListView list = view.getListView();
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows(3)));
		show(page);

		drag(view, 100, 140);
		assertEquals("a short pull does not refresh", 0, refreshes);
		drag(view, 100, 400);
		assertEquals(1, refreshes);
		drag(view, 100, 400);
		assertEquals("no second refresh while refreshing", 1, refreshes);
		view.onHeaderRefreshComplete();

		// Dragging up from 400 to 100 pulls at the footer; with only 3 rows the list already shows
		// its end.
		drag(view, 400, 100);
		assertEquals("load more is off in a DragListView", 0, loads);
		view.setEnablePullLoadMoreDataStatus(true);
		drag(view, 400, 100);
		assertEquals(1, loads);
		view.onFooterRefreshComplete();
		drag(view, 100, 400);
		assertEquals(2, refreshes);
	}

	private static List<String> rows(int n) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			rows.add("row " + i);
		}
		return rows;
	}

	private void show(View view) {
		activity.setContentView(view);
		idle();
	}

	/** Drags the list until its last row shows, then lets go. */
	private void scrollToEnd(ListView list) {
		// Up to 20 upward drags of 300 pixels, stopping once the last row is visible, then one
		// more upward drag of 100 pixels made with the end already in view.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 400, 100);
		}
		drag(list, 400, 300);
	}

	/** A slow drag (no fling) at x = 50 from y fromY to y toY, in the view's coordinates. */
	private static void drag(View view, float fromY, float toY) {
		// All events share the down time as their gesture start; event times step by 200 ms so the
		// drag stays slow and no fling starts.
		long down = SystemClock.uptimeMillis();
		int steps = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 200, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / steps, 0));
			idle();
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + (steps + 1) * 200, MotionEvent.ACTION_UP, 50, toY, 0));
		// Lets a spring back at the end of the list finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
