/*
 * Tests the gift tab of the main screen and the gift claiming flow under Robolectric, with the
 * floating-ball endpoint served before each test. The helpers read what the lists show by calling
 * their adapters' `getView`: `cells` maps game names to cells of two-column rows, `row` finds a
 * gift row by title and tags it with its position, and `count` reads a cell's remaining number.
 * Activities that a click starts are built through `next`. `returnResult` hands a finished child's
 * result back to its parent, so a claim runs from GetGiftActivity back through the detail, the
 * list and the tab.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GiftTest extends AppTestCase {
	/**
	 * `openGiftTab` sets this on each call; `tabCell` and `returnResult(giftList, main)` need it
	 * to be set in the same test.
	 */
	private AssMainActivity main;

	@Before
	public void floatingService() {
		serveFloatingBall();
	}

	/** The game cells of the gift tab's list by game name, drawn by the list's own adapter. */
	private static Map<String, View> cells(ListView list) {
		Map<String, View> cells = new LinkedHashMap<String, View>();
		ListAdapter adapter = list.getAdapter();
		// With no adapter yet, the map stays empty, which `openGiftTab`'s wait treats as not
		// loaded.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.giftinfo1) != null) {
				cells.put(text(row, R.id.gifttitle1), row.findViewById(R.id.giftinfo1));
				if (row.findViewById(R.id.giftinfo2).getVisibility() == View.VISIBLE) {
					cells.put(text(row, R.id.gifttitle2), row.findViewById(R.id.giftinfo2));
				}
			}
		}
		return cells;
	}

	private static String count(View cell) {
		// The cell's own id decides whether the left or the right count view is read.
		return text(cell, cell.getId() == R.id.giftinfo1 ? R.id.giftnum1 : R.id.giftnum2);
	}

	/** The cell of the game on tab 0's first page, as the list now draws it. */
	private View tabCell(String game) {
		FoundFragment found = (FoundFragment) main.getFragmentPageByIndex(0);
		// The list is read again on each call, so the cell reflects any reload after a result.
		return cells((ListView) found.getFragmentPageByIndex(0).getView().findViewById(R.id.firstlist)).get(game);
	}

	/** The row of the gift titled title in a game's gift list, drawn by the list's adapter. */
	private static View row(ListView list, String title) {
		// A null convertView gives a fresh row on each call, so views that were handed out earlier
		// do not change.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.title1) != null && text(row, R.id.title1).equals(title)) {
				// The position is stored in the row's tag under the `title1` key, so callers can
				// pass it to `performItemClick`.
				row.setTag(R.id.title1, i);
				return row;
			}
		}
		// A missing title fails the test with the title in its message.
		throw new AssertionError("no gift " + title);
	}

	/** Opens the app on tab 0 and waits for the mobile-game gift page's list. */
	private ListView openGiftTab() throws Exception {
		// A new main activity is built on every call, so a second `openGiftList` in a test starts
		// over from a freshly loaded tab.
		main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		FoundFragment found = (FoundFragment) main.getFragmentPageByIndex(0);
		GiftFragment page = (GiftFragment) found.getFragmentPageByIndex(0);
		final ListView list = (ListView) page.getView().findViewById(R.id.firstlist);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && !cells(list).isEmpty();
			}
		});
		return list;
	}

	/**
	 * Scrolls the list to its top, pulls it down past its header and lets go, and waits for the
	 * list that the refresh draws.
	 */
	private static void pullToRefresh(final ListView list) throws Exception {
		// The refresh is detected by the list getting a new adapter instance; a refresh that
		// reused the adapter would never end this wait.
		final ListAdapter before = list.getAdapter();
		// Scrolling up by a whole height brings the list to its top, where a downward pull can
		// reach the header.
		list.scrollListBy(-list.getHeight());
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp; the finger goes down at y 10 and is released at y
		// 600, a drag of 590 pixels.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
	}

	/** Taps the game's cell on tab 0 and opens the gift list that it starts. */
	private GiftListActivity openGiftList(String game) throws Exception {
		// Clicking the cell starts GiftListActivity from `main`, which `next` then builds.
		cells(openGiftTab()).get(game).performClick();
		GiftListActivity activity = next(main, GiftListActivity.class);
		waitFor(shown(activity.findViewById(R.id.giftlist)));
		return activity;
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void returnResult(Activity child, Activity parent) {
		// The child must already be finishing; its own intent is passed back so the parent can
		// match the request it made.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void giftTabListsGamesWithTheirCountsAndLoadsTheNextPage() throws Exception {
		final ListView list = openGiftTab();
		Map<String, View> cells = cells(list);
		// The server's first page holds four games.
		assertEquals(4, cells.size());
		assertEquals("剩余4个", count(cells.get("开心农庄")));
		// The footer row loads the next page, the last of the server's two.
		int pageTwo = requests("&KID=&B=2");
		// The footer is the adapter's last position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Page two brings the total to six games.
				return cells(list).size() == 6;
			}
		});
		assertEquals("剩余1个", count(cells(list).get("深海捕鱼")));
		assertEquals(pageTwo + 1, requests("&KID=&B=2"));
		// With every page loaded, the footer no longer offers more.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// With both pages loaded, the footer's text is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.base_refresh_text).getVisibility());
	}

	@Test
	public void offlineEachGiftPageFallsBackToItsOwnCachedList() throws Exception {
		ListView mobile = openGiftTab();
		FoundFragment found = (FoundFragment) main.getFragmentPageByIndex(0);
		// The web-game list is page 1 of the same FoundFragment.
		final ListView web = (ListView) found.getFragmentPageByIndex(1).getView().findViewById(R.id.firstlist);
		waitFor(shown(web));
		// The web page is refreshed while the server still answers, so that it has its own cached
		// list.
		pullToRefresh(web);
		ReplacementServer.start().stop();
		// The finally block sets `SERVER_PROPERTY` back to the shared server's base URL, so the
		// tests that follow are not left with the server that was started and stopped here.
		try {
			pullToRefresh(mobile);
			// The mobile list shows one of its own games and none of the other page's.
			assertTrue(cells(mobile).containsKey("开心农庄"));
			assertFalse(cells(mobile).containsKey("三国霸业"));
		} finally {
			System.setProperty(ReplacementServer.SERVER_PROPERTY, server.baseUrl());
		}
	}

	@Test
	public void aGamesGiftListOpensTheGiftsDetail() throws Exception {
		GiftListActivity giftList = openGiftList("剑影江湖");
		assertEquals("剑影江湖", text(giftList.findViewById(R.id.strytitle), R.id.title1));
		ListView list = (ListView) giftList.findViewById(R.id.giftlist);
		View row = row(list, "新手礼包");
		// The row's tagged position and id 0 are passed, as the list itself would pass them on a
		// tap.
		list.performItemClick(row, (Integer) row.getTag(R.id.title1), 0);
		GiftDetailActivity detail = next(giftList, GiftDetailActivity.class);
		View content = detail.findViewById(android.R.id.content);
		assertEquals("新手礼包", text(content, R.id.title1));
		assertEquals("金币x1000，体力药水x5", text(content, R.id.giftcontent));
		// The claim button shows because this gift is not yet claimed.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btngetgift).getVisibility());
	}

	@Test
	public void claimingLoggedOutLeadsToTheRegisterScreen() throws Exception {
		GiftListActivity giftList = openGiftList("剑影江湖");
		// The button is clicked inside a freshly drawn row, so its listener must come from the
		// adapter's `getView`.
		row((ListView) giftList.findViewById(R.id.giftlist), "新手礼包").findViewById(R.id.getgift_btn).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(giftList).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void claimingLoggedInShowsTheKeyLowersTheCountAndAddsItToTheRecords() throws Exception {
		logIn(51);
		GiftListActivity giftList = openGiftList("剑影江湖");
		// Stripping every non-digit turns a text such as "剩余4个" into 4.
		int before = Integer.parseInt(count(tabCell("剑影江湖")).replaceAll("\\D", ""));
		ListView list = (ListView) giftList.findViewById(R.id.giftlist);
		View row = row(list, "端午礼包");
		list.performItemClick(row, (Integer) row.getTag(R.id.title1), 0);
		GiftDetailActivity detail = next(giftList, GiftDetailActivity.class);
		detail.findViewById(R.id.btngetgift).performClick();
		GetGiftActivity getGift = next(detail, GetGiftActivity.class);
		waitFor(shown(getGift.findViewById(R.id.resultview)));
		// The key text carries a prefix, so only its end is compared.
		assertTrue(text(getGift.findViewById(R.id.resultview), R.id.txtCdkey).endsWith("JYJH-DW-11"));
		getGift.findViewById(R.id.blankview).performClick();

		// Results are handed back in order, from the popup to the detail, then to the list, then
		// to the tab, each after its activity finishes.
		returnResult(getGift, detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dlview).getVisibility());
		assertTrue(text(detail.findViewById(R.id.dlview), R.id.cdkey).endsWith("JYJH-DW-11"));
		detail.finish();
		returnResult(detail, giftList);
		assertEquals(View.GONE, row(list, "端午礼包").findViewById(R.id.getgift_btn).getVisibility());
		giftList.finish();
		returnResult(giftList, main);
		// The tab's count drops by one, for example from 4 to 3.
		assertEquals("剩余" + (before - 1) + "个", count(tabCell("剑影江湖")));

		PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		center.findViewById(R.id.gotten_gifts_list).performClick();
		GiftRecordsActivity records = next(center, GiftRecordsActivity.class);
		ListView days = (ListView) records.findViewById(R.id.gift_records);
		waitFor(shown(days));
		// The records list its newest day first, which is today after this claim.
		View day = days.getAdapter().getView(0, null, days);
		assertEquals(LocalDate.now().toString(), text(day, R.id.datetime));
		assertEquals("JYJH-DW-11", text(day, R.id.gift_key));

		// A second claim of the same gift hands out the same key.
		GetGiftActivity again = Robolectric.buildActivity(GetGiftActivity.class, getGift.getIntent()).setup().get();
		waitFor(shown(again.findViewById(R.id.resultview)));
		assertTrue(text(again.findViewById(R.id.resultview), R.id.txtCdkey).endsWith("JYJH-DW-11"));
	}

	@Test
	public void aClaimedGiftStaysClaimedWithItsKeyWhenItsListIsLoadedAgain() throws Exception {
		logIn(53);
		GiftListActivity giftList = openGiftList("极速飞车");
		// The row's button starts the claim popup straight from the list, without the detail
		// screen.
		row((ListView) giftList.findViewById(R.id.giftlist), "新手礼包").findViewById(R.id.getgift_btn).performClick();
		GetGiftActivity getGift = next(giftList, GetGiftActivity.class);
		waitFor(shown(getGift.findViewById(R.id.resultview)));
		assertTrue(text(getGift.findViewById(R.id.resultview), R.id.txtCdkey).endsWith("JSFC-A1"));

		// A new main and list are built, so the claimed state must come from the reload, not from
		// views that are still in memory.
		GiftListActivity again = openGiftList("极速飞车");
		ListView list = (ListView) again.findViewById(R.id.giftlist);
		View row = row(list, "新手礼包");
		assertEquals(View.GONE, row.findViewById(R.id.getgift_btn).getVisibility());
		list.performItemClick(row, (Integer) row.getTag(R.id.title1), 0);
		GiftDetailActivity detail = next(again, GiftDetailActivity.class);
		assertTrue(text(detail.findViewById(R.id.dlview), R.id.cdkey).endsWith("JSFC-A1"));
	}

	@Test
	public void anEmptyPoolGetsTheServersMessage() throws Exception {
		logIn(52);
		GiftListActivity giftList = openGiftList("剑影江湖");
		// The login's own coin claims and their toasts end before the gift's.
		settle();
		row((ListView) giftList.findViewById(R.id.giftlist), "限量礼包").findViewById(R.id.getgift_btn).performClick();
		final GetGiftActivity getGift = next(giftList, GetGiftActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return getGift.isFinishing();
			}
		});
		// The popup closes and shows the message in the same step.
		assertEquals("礼包已经领完了，下次早点来哦", lastToast());
		// The extra defaults to true, so this passes only if the popup set "success" to false.
		assertFalse(shadowOf(getGift).getResultIntent().getBooleanExtra("success", true));
	}
}
