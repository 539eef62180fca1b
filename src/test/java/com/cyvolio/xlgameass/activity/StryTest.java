/*
 * Robolectric tests of the strategy tab, a game's strategy list with tag filters, the praise
 * button and the game centre tab. The helpers read a list as its adapter would draw it now: each
 * row is built fresh with getView, rather than read from the ListView's laid-out children. Each
 * row is tagged with its adapter position so that a tap can pass the right position. Tests that
 * need the server to fail point ReplacementServer.SERVER_PROPERTY at a closed port, and the @After
 * method restores the real address. The main field holds the last main screen opened, so a test
 * can read the intents it started.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.model.RecmdGInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class StryTest extends AppTestCase {
	/**
	 * The last main screen opened by openStrategyTab or the game centre test; tests read its
	 * started intents.
	 */
	private AssMainActivity main;

	@Before
	public void floatingService() {
		serveFloatingBall();
	}

	@After
	public void serverBack() {
		// Runs after every test, so the real server address is restored even when a test failed
		// while pointing the app at a dead one.
		System.setProperty(ReplacementServer.SERVER_PROPERTY, server.baseUrl());
	}

	/** The texts of the visible text views under view, in order. */
	private static void texts(View view, List<String> out) {
		// A hidden view is skipped with its whole subtree, so hidden texts never appear in the
		// result.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView is checked before ViewGroup, so buttons count as text and a TextView's children
		// are not searched.
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The rows of a list as its adapter draws them now, header and footer left out. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// Positions run from past the headers to before the footers. For example, 1 header, 10
		// items and 1 footer gives positions 1 to 8.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so the list's current
			// on-screen children are left alone.
			View row = adapter.getView(i, null, list);
			// Stores the adapter position on the row, for tapRow to pass back to performItemClick.
			row.setTag(R.id.firstlist, i);
			rows.add(row);
		}
		return rows;
	}

	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(list)) {
			texts(row, out);
		}
		return out;
	}

	/** The first row of the list that shows the text. */
	private static View row(ListView list, String text) {
		for (View row : rows(list)) {
			List<String> out = new ArrayList<String>();
			texts(row, out);
			if (out.contains(text)) {
				return row;
			}
		}
		// The failure message lists every text the list shows, so a missing row is easy to
		// diagnose.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static void tapRow(ListView list, View row) {
		// Uses the position stored by rows; a row built elsewhere has no such tag.
		list.performItemClick(row, (Integer) row.getTag(R.id.firstlist), 0);
	}

	/** Taps the list's footer, which loads the next page. */
	private static void loadMore(ListView list) {
		// The last adapter position is the footer, and clicking the view built for it triggers the
		// load.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static Callable<Boolean> listShows(final ListView list, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list must also be visible, so a list hidden behind the fail view does not
				// count as showing the text.
				return list.getVisibility() == View.VISIBLE && texts(list).contains(text);
			}
		};
	}

	/** Opens the app on the strategy tab and returns its list. */
	private ListView openStrategyTab() {
		main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		// Tab 1 is the strategy tab; its fragment's view holds the list.
		return (ListView) main.getFragmentPageByIndex(1).getView().findViewById(R.id.firstlist);
	}

	/** An address where nothing answers. */
	private static String deadServer() throws Exception {
		// Port 0 makes the system pick a free port. Once the socket is closed, connections to that
		// port are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	@Test
	public void strategyTabListsGamesWithTheirStrategiesAndLoadsTheNextPage() throws Exception {
		ListView list = openStrategyTab();
		waitFor(listShows(list, "剑影江湖"));
		List<String> texts = texts(list);
		// The texts are passed as the failure message, so a failure shows the whole list.
		assertTrue(texts.toString(), texts.contains("推荐攻略"));
		assertTrue(texts.contains("新手入门：前十级快速升级路线"));
		assertTrue(texts.contains("发表于2024-05-28"));
		assertTrue(texts.contains("开心农庄"));
		// The racing game is only on page two, so before loading more it must be absent.
		assertFalse(texts.contains("极速飞车"));
		// Row 0 is the carousel of the recommended strategies that have a picture.
		assertTrue(rows(list).get(0).findViewById(R.id.slideshowView) != null);

		loadMore(list);
		waitFor(listShows(list, "极速飞车"));
		texts = texts(list);
		assertTrue(texts.contains("塔防先锋"));
		// Page two is appended: page one's games are still shown.
		assertTrue(texts.contains("剑影江湖"));
		// Exactly one request for page two has gone out.
		assertEquals(1, requests("found_stry?&B=2"));
	}

	@Test
	public void aFailedLoadMoreFallsBackToPageOneAndTheNextAsksForPageTwo() throws Exception {
		ListView list = openStrategyTab();
		waitFor(listShows(list, "剑影江湖"));
		loadMore(list);
		waitFor(listShows(list, "极速飞车"));

		// Every later request fails, so the next load more cannot succeed.
		System.setProperty(ReplacementServer.SERVER_PROPERTY, deadServer());
		loadMore(list);
		final ListView shown = list;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After the failure, page two's games are gone while page one's remain, so the
				// list fell back to page one.
				return !texts(shown).contains("极速飞车") && texts(shown).contains("剑影江湖");
			}
		});

		System.setProperty(ReplacementServer.SERVER_PROPERTY, server.baseUrl());
		// Counts are taken before the retry, so only the requests it makes are compared.
		int pageTwo = requests("found_stry?&B=2");
		int pageThree = requests("found_stry?&B=3");
		loadMore(list);
		waitFor(listShows(list, "极速飞车"));
		assertEquals(pageTwo + 1, requests("found_stry?&B=2"));
		// The retry asked for page two again, not page three, so the failed page did not move the
		// page counter.
		assertEquals(pageThree, requests("found_stry?&B=3"));
	}

	@Test
	public void aCarouselPictureOpensItsStrategy() throws Exception {
		// The carousel builds its pictures in an AsyncTask; run the app's AsyncTasks side by side so
		// that it does not wait for the node scans of the earlier tests' main screens.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
		ListView list = openStrategyTab();
		waitFor(listShows(list, "剑影江湖"));
		final View carousel = rows(list).get(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The carousel's pager appears only once its AsyncTask has built the pictures.
				return carousel.findViewById(R.id.viewPager) != null;
			}
		});
		ViewPager pager = (ViewPager) carousel.findViewById(R.id.viewPager);
		// Two of the three recommended strategies have a picture; the first picture is the second's.
		assertEquals(2, pager.getAdapter().getCount());
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(StrayMoreActivity.class.getName(), opened.getComponent().getClassName());
		// Picture 0 belongs to the second recommended strategy, so its id and game are the ones
		// expected here.
		assertEquals("2001", opened.getStringExtra("id"));
		assertEquals("剑影江湖", opened.getStringExtra("gamename"));
	}

	@Test
	public void aGamesStrategyListFiltersByTag() throws Exception {
		ListView tab = openStrategyTab();
		waitFor(listShows(tab, "剑影江湖"));
		// Tapping the game's row opens its strategy list; next returns the activity built from
		// that started intent.
		tapRow(tab, row(tab, "剑影江湖"));
		StryListActivity stryList = next(main, StryListActivity.class);
		final ListView list = (ListView) stryList.findViewById(R.id.strylist);
		waitFor(listShows(list, "新手入门：前十级快速升级路线"));
		assertEquals("剑影江湖", text(stryList.findViewById(R.id.strytitle), R.id.title1));
		// Top first, then hot, then the rest.
		assertEquals("门派选择：五大门派优劣对比", text(rows(list).get(1), R.id.text));
		assertEquals("副本寒冰洞三人通关打法", text(rows(list).get(2), R.id.text));

		GridView tags = (GridView) stryList.findViewById(R.id.glTags);
		assertEquals(4, tags.getAdapter().getCount());
		// Tag position 2 is the one labelled with the instance filter.
		View tag = tags.getAdapter().getView(2, null, tags);
		assertEquals("副本", text(tag, R.id.tagName));
		// The click goes to the tag's name view, which carries the listener.
		tag.findViewById(R.id.tagName).performClick();
		waitFor(listShows(list, "副本烈焰谷掉落一览"));
		// The filtered list holds two rows, and the earlier instance strategy is still among them.
		assertEquals(2, rows(list).size());
		assertEquals("副本寒冰洞三人通关打法", text(rows(list).get(1), R.id.text));
		// The filter sent exactly one first-page request for that category.
		assertEquals(1, requests("&B=1&category=2"));
	}

	@Test
	public void aGameWithNoStrategiesShowsTheFailPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StryListActivity.class)
				.putExtra("title", "无攻略").putExtra("icon", "").putExtra("pkg", "com.cyvolio.demo.none");
		StryListActivity stryList = Robolectric.buildActivity(StryListActivity.class, intent).setup().get();
		waitFor(shown(stryList.findViewById(R.id.failview)));
	}

	@Test
	public void praiseRaisesTheCountAndCancelLowersIt() throws Exception {
		ListView tab = openStrategyTab();
		waitFor(listShows(tab, "剑影江湖"));
		// This view in the game's row opens the strategy detail screen; the intent carries the
		// current praise count as a string.
		row(tab, "剑影江湖").findViewById(R.id.giftinfo1).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		int before = Integer.parseInt(opened.getStringExtra("praise"));
		final StrayMoreActivity detail = Robolectric.buildActivity(StrayMoreActivity.class, opened).setup().get();
		final Button zan = (Button) detail.findViewById(R.id.btnzan);
		assertEquals(String.valueOf(before), zan.getText().toString());

		zan.performClick();
		// The button is disabled while the praise request runs; once it is enabled again, the
		// reply has arrived.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return zan.isEnabled();
			}
		});
		assertEquals(String.valueOf(before + 1), zan.getText().toString());
		// The text colour changes to show the praised state.
		assertEquals(0xFFFC6313, zan.getCurrentTextColor());
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals("1", result.getStringExtra("ispraise"));
		// The result goes back to the main screen as the system would deliver it, so the tab's row
		// shows the new count.
		shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
		assertEquals((before + 1) + "个赞", text(row(tab, "剑影江湖"), R.id.zanshu1));

		// A second tap cancels the praise, and the count drops back to its starting value.
		zan.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return zan.isEnabled();
			}
		});
		assertEquals(String.valueOf(before), zan.getText().toString());
		assertEquals(0xFF999999, zan.getCurrentTextColor());
		assertEquals("0", shadowOf(detail).getResultIntent().getStringExtra("ispraise"));
		// Cancelling sent exactly one request for this strategy.
		assertEquals(1, requests("strategyid=2001&T=0"));
	}

	@Test
	public void gameCentreListsGamesAndOpensAGamesInfo() throws Exception {
		main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		ListView list = (ListView) main.getFragmentPageByIndex(3).getView().findViewById(R.id.firstlist);
		waitFor(listShows(list, "剑影江湖"));
		assertTrue(texts(list).contains("50.0M"));
		assertFalse(texts(list).contains("塔防先锋"));
		loadMore(list);
		waitFor(listShows(list, "塔防先锋"));
		// Six games make up the two pages together.
		assertEquals(6, rows(list).size());
		// That was the last page: the footer loads no more.
		int asked = requests("found_glist");
		loadMore(list);
		// Runs the main looper's pending work, so a request the tap posted would already have been
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, requests("found_glist"));

		tapRow(list, row(list, "极速飞车"));
		// peek leaves the intent queued, so next below can still build the game info screen from
		// it.
		Intent opened = shadowOf(main).peekNextStartedActivity();
		assertEquals("com.cyvolio.demo.racing", ((RecmdGInfo) opened.getSerializableExtra(RecmdGInfo.BUNDEL_NAME)).pkg);
		GameInfoActivity info = next(main, GameInfoActivity.class);
		assertEquals("极速飞车", text(info.findViewById(android.R.id.content), R.id.gameName));
		assertEquals("时间:2024-05-01\t\t版本:2.5.0", text(info.findViewById(android.R.id.content), R.id.gameTimeAndVersion));
		assertEquals("竞速手游，漂移、氮气、改装，挑战全球玩家。", text(info.findViewById(android.R.id.content), R.id.gameIntroduce));
		// One screenshot is added to the image strip.
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.gameImageList)).getChildCount());
	}

	@Test
	public void withTheServerDownTheStrategyTabShowsItsRetryViewOrItsCachedPage() throws Exception {
		// The server is unreachable from the first request, so the tab has nothing to show but the
		// retry view.
		System.setProperty(ReplacementServer.SERVER_PROPERTY, deadServer());
		ListView list = openStrategyTab();
		View tab = main.getFragmentPageByIndex(1).getView();
		waitFor(shown(tab.findViewById(R.id.failview)));
		assertEquals("未获取到攻略列表，请重试", text(tab, R.id.btn_goto_hotgame));

		System.setProperty(ReplacementServer.SERVER_PROPERTY, server.baseUrl());
		// The retry button reloads once the server is back.
		tab.findViewById(R.id.btn_goto_hotgame).performClick();
		waitFor(listShows(list, "剑影江湖"));

		// Page 1 is kept: a new start without the server shows it.
		System.setProperty(ReplacementServer.SERVER_PROPERTY, deadServer());
		// openStrategyTab replaces main, so the fail view is read from the new screen's fragment.
		list = openStrategyTab();
		waitFor(listShows(list, "剑影江湖"));
		// The fail view stays hidden because page one, kept from the earlier load, is shown
		// instead.
		assertEquals(View.GONE, main.getFragmentPageByIndex(1).getView().findViewById(R.id.failview).getVisibility());
	}
}
