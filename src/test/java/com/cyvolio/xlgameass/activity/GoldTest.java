/*
 * Checks the coin features under Robolectric against the test server: the welfare tab of the main
 * screen, the check-in dial and its records, and the gold shop's exchange and history. The
 * conditions `text` and `rows` are built for an activity and a view id and look the view up again
 * on each call; `row` draws one list item through its adapter. The local `logIn` credits coins on
 * the server and writes a server session straight into ConfigUtil, and `welfare` opens the main
 * screen on pager item 4. Most tests compare the balance shown in the views with the balance in
 * `server.state()`.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.ConfigUtil;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoldTest extends AppTestCase {
	/**
	 * This compares the whole text and looks the view up again on each call, so it sees views that
	 * were replaced after loading.
	 */
	private static Callable<Boolean> text(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		};
	}

	/**
	 * A missing adapter counts as not ready; the count must match exactly.
	 */
	private static Callable<Boolean> rows(final Activity activity, final int listId, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
				return adapter != null && adapter.getCount() == count;
			}
		};
	}

	/**
	 * A null convertView gives a freshly drawn row.
	 */
	private static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * A user signed in with a session of the server, as the sign-in screens leave it. Set without a
	 * login event: the welfare tabs of earlier tests still listen for one, and would claim its reward.
	 */
	private static void logIn(int uid, int coins) {
		// Coins are credited before any screen loads, so the first balance it fetches already
		// includes them.
		server.state().addCoins(String.valueOf(uid), coins);
		ConfigUtil.setType(2);
		ConfigUtil.setUid(uid);
		// The session is opened on the server, so requests made with it are accepted until a test
		// closes it.
		ConfigUtil.setSessionId(server.state().openSession(String.valueOf(uid)));
		ConfigUtil.setNickName("玩家" + uid);
	}

	/** The main screen, on the welfare tab. */
	private static AssMainActivity welfare() {
		// The floating-ball endpoint must be served before the main activity is built.
		serveFloatingBall();
		AssMainActivity main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		return main;
	}

	@Test
	public void loggedInUserSeesBalanceAndTasks() throws Exception {
		logIn(700301, 12);
		AssMainActivity main = welfare();
		// The balance is shown as a decimal, so 12 coins read "12.0".
		waitFor(text(main, R.id.coin_num, "12.0"));
		assertEquals("玩家700301", ((TextView) main.findViewById(R.id.login_txt)).getText().toString());
		assertEquals("+5个金币", ((TextView) main.findViewById(R.id.gotten_btn2)).getText().toString());
		assertEquals("领金币", ((TextView) main.findViewById(R.id.gotten_btn5)).getText().toString());
		// The server offers two extended tasks; the first is checked.
		waitFor(rows(main, R.id.extended_task_list, 2));
		View task = row(main, R.id.extended_task_list, 0);
		assertEquals("极速飞车", ((TextView) task.findViewById(R.id.extended_game_name)).getText().toString());
		assertEquals("+3个金币", ((TextView) task.findViewById(R.id.extended_task_btn)).getText().toString());
	}

	@Test
	public void chkinGrantsCoinsOnceADayAndShowsInTheRecords() throws Exception {
		logIn(700302, 0);
		final AssMainActivity main = welfare();
		// Waiting for the task label makes sure the tab has loaded before the click.
		waitFor(text(main, R.id.gotten_btn5, "领金币"));
		main.findViewById(R.id.chkin_layout).performClick();
		// The check-in screen is started for a result, which the tab later receives.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChkinActivity.class.getName(), started.getComponent().getClassName());
		final ChkinActivity chkin = Robolectric.buildActivity(ChkinActivity.class, started).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first slot is enabled only once the dial has loaded.
				return chkin.findViewById(R.id.chkin_1st).isEnabled();
			}
		});
		chkin.findViewById(R.id.chkin_1st).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chkin.isFinishing();
			}
		});
		// Balances are compared as doubles with a delta of 0; one check-in gives one coin.
		assertEquals(1, server.state().coins("700302"), 0);
		assertEquals(View.VISIBLE, chkin.findViewById(R.id.finish_img1).getVisibility());
		// Back on the tab, the balance and the task show the check-in.
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		waitFor(text(main, R.id.gotten_btn5, "已领取"));
		waitFor(text(main, R.id.coin_num, "1.0"));

		// Today is done: the dial offers no slot again.
		final ChkinActivity again = Robolectric.buildActivity(ChkinActivity.class, started).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.findViewById(R.id.finish_img1).getVisibility() == View.VISIBLE;
			}
		});
		// Every slot is disabled once today's check-in is done.
		for (int id : ChkinActivity.CHKINVIEWID) {
			assertFalse(again.findViewById(id).isEnabled());
		}

		again.findViewById(R.id.chkin_record).performClick();
		Intent records = shadowOf(again).getNextStartedActivity();
		ChkinRecordActivity record = Robolectric.buildActivity(ChkinRecordActivity.class, records).setup().get();
		waitFor(rows(record, R.id.chkin_list, 1));
		View day = row(record, R.id.chkin_list, 0);
		assertEquals(LocalDate.now().toString(), ((TextView) day.findViewById(R.id.datetime1)).getText().toString());
		assertEquals("1", ((TextView) day.findViewById(R.id.chkin_coin_num)).getText().toString());
	}

	@Test
	public void aSessionThatTheServerEndedGivesTheCheckInRecordsTheirRetryView() throws Exception {
		logIn(700305, 0);
		// The session stays stored locally but is closed on the server, so the records request
		// fails.
		server.state().closeSession(ConfigUtil.getSessionId());
		ChkinRecordActivity record = Robolectric.buildActivity(ChkinRecordActivity.class).setup().get();
		waitFor(shown(record.findViewById(R.id.retryLayout)));
	}

	@Test
	public void exchangeSpendsCoinsAndShowsItsCodeInTheHistory() throws Exception {
		logIn(700303, 30);
		// Nothing in the app starts the gold shop (the welfare tab's exchange opens the credit mall).
		GoldShopActivity shop = Robolectric.buildActivity(GoldShopActivity.class).setup().get();
		// The shop lists three items.
		waitFor(rows(shop, R.id.gold_shop_list, 3));
		assertEquals("30.0", ((TextView) shop.findViewById(R.id.gold_shop_coin)).getText().toString());
		row(shop, R.id.gold_shop_list, 1).findViewById(R.id.list_item_exchange).performClick();
		Intent started = shadowOf(shop).getNextStartedActivity();
		final GoldExchangeActivity exchange = Robolectric.buildActivity(GoldExchangeActivity.class, started).setup().get();
		assertEquals("兑换：剑影江湖新手礼包", ((TextView) exchange.findViewById(R.id.exchange_title)).getText().toString());
		exchange.findViewById(R.id.exchange_submit).performClick();
		final TextView code = (TextView) exchange.findViewById(R.id.exchange_result_sdkey);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return code.isShown();
			}
		});
		assertEquals("恭喜您，兑换成功！", ((TextView) exchange.findViewById(R.id.exchange_result_desc)).getText().toString());
		// Removing the prefix leaves the bare code, which must be 12 characters long.
		String cdkey = code.getText().toString().replace("激活码：", "");
		assertEquals(12, cdkey.length());
		// 30 coins minus the price leaves 10, so item 1 costs 20.
		assertEquals(10, server.state().coins("700303"), 0);
		// The shop's own balance view updates after the exchange.
		waitFor(text(shop, R.id.gold_shop_coin, "10.0"));

		shop.findViewById(R.id.gold_shop_history).performClick();
		GoldExchangeHistoryActivity history = Robolectric.buildActivity(GoldExchangeHistoryActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		waitFor(rows(history, R.id.list_view, 1));
		View item = row(history, R.id.list_view, 0);
		assertEquals("兑换剑影江湖新手礼包", ((TextView) item.findViewById(R.id.item_exchange_info)).getText().toString());
		assertEquals("激活码：" + cdkey, ((TextView) item.findViewById(R.id.item_exchange_account)).getText().toString());
		assertEquals("复制", ((TextView) item.findViewById(R.id.item_exchange_copy)).getText().toString());
	}

	@Test
	public void tooFewCoinsGivesTheShopsMessage() throws Exception {
		logIn(700304, 5);
		GoldShopActivity shop = Robolectric.buildActivity(GoldShopActivity.class).setup().get();
		waitFor(rows(shop, R.id.gold_shop_list, 3));
		row(shop, R.id.gold_shop_list, 1).findViewById(R.id.list_item_exchange).performClick();
		// The message names the shortfall: a price of 20 less the 5 coins held gives 15.0.
		assertEquals("亲，再有15.0个金币就可以兑换了，继续加油哦", lastToast());
		// No exchange screen is started, and the balance below stays at 5.
		assertNull(shadowOf(shop).getNextStartedActivity());
		assertEquals(5, server.state().coins("700304"), 0);
	}

	@Test
	public void loggedOutATaskLeadsToTheRegisterScreen() throws Exception {
		AssMainActivity main = welfare();
		// The label shows the login prompt only when no user is stored.
		waitFor(text(main, R.id.login_txt, "点击登录"));
		main.findViewById(R.id.chkin_layout).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
