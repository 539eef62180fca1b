/*
 * Runs tab 2 of the main screen against the replacement server, with three packages installed in
 * the shadow package manager. It checks the game list, acceleration, the no-network tip, the
 * signal reading, address reporting, and adding and launching games. Every test builds
 * AssMainActivity through openTab, which waits until the tab's fragment has a view and its list
 * yields a game row. The row helpers rebuild views from the list's adapter instead of reading
 * laid-out children. What the app sent is read back from server.log.
 */
package com.cyvolio.xlgameass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.server.ReplacementServer;
import com.cyvolio.server.Request;
import com.cyvolio.xlgameass.AppTestCase;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.core.db.MainDbHelper;
import com.cyvolio.xlgameass.core.db.green.GameIPDao;
import com.cyvolio.xlgameass.core.db.green.MyGame;
import com.cyvolio.xlgameass.ctrl.PanelLayout;
import com.cyvolio.xlgameass.model.AppGameInfo;
import com.cyvolio.xlgameass.model.LocalGameList;
import com.cyvolio.xlgameass.utils.Utils;
import com.cyvolio.xlgameass.vpn.CollectGameIP;
import com.cyvolio.xlgameass.vpn.VpnService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/** Tab 2: my games, one-tap acceleration through the VPN stand-in, adding and starting a game. */
public class AccelTest extends AppTestCase {
	/**
	 * These package names recur in installation, in the request bodies the tests check and in the
	 * launched intents.
	 */
	private static final String SWORD = "com.cyvolio.demo.sword";
	private static final String FARM = "com.cyvolio.demo.farm";
	private static final String NOTES = "com.cyvolio.demo.notes";

	/**
	 * Set by openTab; page, list and panel read tab 2 through it, so they are only usable after
	 * openTab.
	 */
	private AssMainActivity main;

	/** Two games that the server knows and one app that it does not, each with a launcher entry. */
	@Before
	public void installApps() {
		install(SWORD, "剑影江湖(本机)", 12);
		install(FARM, "开心农庄(本机)", 30);
		install(NOTES, "随手记", 3);
		// Saves an empty map of changed app infos, so each test starts the screen from the same
		// stored state.
		LocalGameList.SaveChangeAppInfos(new HashMap<String, AppGameInfo>());
		// Must come before openTab builds AssMainActivity, which binds this service.
		serveFloatingBall();
	}

	/**
	 * Installs pkg with a Main activity carrying a MAIN and LAUNCHER filter, so launcher queries
	 * find it; the label is a nonLocalizedLabel, so it reads back without resources.
	 */
	private static void install(String pkg, String label, int versionCode) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The version name follows the code, so 12 gives 1.12.
		info.versionName = "1." + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * The view is null until the fragment has created it, which the wait in openTab checks before
	 * using it.
	 */
	private View page() {
		return main.getFragmentPageByIndex(2).getView();
	}

	private ListView list() {
		return (ListView) page().findViewById(R.id.firstlist);
	}

	private PanelLayout panel() {
		return (PanelLayout) page().findViewById(R.id.accPanel);
	}

	/** The game rows of my games by title, drawn by the list's own adapter. */
	private Map<String, View> rows() {
		// A LinkedHashMap keeps the adapter's order, which the launch test relies on when it picks
		// the second row.
		Map<String, View> rows = new LinkedHashMap<String, View>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing no convertView makes each call build new views from the adapter's current
			// data, detached from the list.
			View row = adapter.getView(i, null, list());
			// Rows without a view_btn are not counted as games; rows with the same title keep only
			// the later one.
			if (row.findViewById(R.id.view_btn) != null) {
				rows.put(((TextView) row.findViewById(R.id.title)).getText().toString(), row);
			}
		}
		return rows;
	}

	/** The row of recommended games below my games, once it names one, or null. */
	private View recommendedRow() {
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list());
			// The first row with a visible headtitle is the recommended row; while it is hidden,
			// the loop goes on and may return null.
			if (row.findViewById(R.id.headtitle) != null && row.findViewById(R.id.headtitle).getVisibility() == View.VISIBLE) {
				return row;
			}
		}
		return null;
	}

	/** Opens the app on tab 2 and waits for my games. */
	private void openTab() throws Exception {
		// setup runs the activity up to resumed and visible, so its fragments exist; the wait then
		// steps the looper so posted work and server answers reach the tab.
		main = Robolectric.buildActivity(AssMainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page() != null && !rows().isEmpty();
			}
		});
	}

	/**
	 * Opens tab 2 and waits, as a user would before a tap, for the launch's VPN preparation:
	 * every node list asked for has led to the game servers' addresses.
	 */
	private void openPreparedTab() throws Exception {
		openTab();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every node list asked for is expected to lead to one game address request, so
				// equal counts mean the preparation has caught up; 2 node lists against 1 address
				// request keeps waiting, and 0 against 0 passes at once.
				return requests("query_game_ip") >= requests("query_node_list");
			}
		});
	}

	private static String evaluation(PanelLayout panel) {
		return ((TextView) panel.findViewById(R.id.tvAccEvaluation)).getText().toString();
	}

	private static Request last(String endpoint) {
		// Scans the whole log and keeps the last match, so a later request to the same endpoint
		// replaces an earlier one; null if the endpoint was never asked.
		Request found = null;
		for (Request r : server.log) {
			if (r.name().equals(endpoint)) {
				found = r;
			}
		}
		return found;
	}

	/**
	 * Makes mobile the only network: Wi-Fi is always disconnected, and the active network is the
	 * mobile info when up and null when down.
	 */
	private static void setNetwork(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// The arguments are the detailed state, the type, subtype 0, availability and state;
		// availability follows up.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, up, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
	}

	@Test
	public void myGamesAreTheInstalledGamesThatTheServerKnowsWithTheirDeviceNames() throws Exception {
		openTab();
		// NOTES is installed and sent to the server but gets no row.
		assertEquals(2, rows().size());
		assertTrue(rows().containsKey("剑影江湖(本机)"));
		assertTrue(rows().containsKey("开心农庄(本机)"));
		// The body of the game list request names all three installed packages, including the one
		// that gets no row.
		String asked = last("game_lsit").bodyText();
		assertTrue(asked, asked.contains(SWORD) && asked.contains(FARM) && asked.contains(NOTES));
		// The no-network tip stays hidden while the network is up.
		assertEquals(View.GONE, page().findViewById(R.id.buttonTips).getVisibility());
		// The list is stored as it is shown.
		List<MyGame> stored = MainDbHelper.getDaoSession().getMyGameDao().loadAll();
		assertEquals(2, stored.size());
		// The server's recommended games follow in its order.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recommendedRow() != null;
			}
		});
		// gametxt1 holds the first recommended game under the server's name for it, which differs
		// from the installed label used in my games.
		assertEquals("开心农庄", text(recommendedRow(), R.id.gametxt1));
	}

	@Test
	public void whenTheServerCannotBeReachedMyGamesComeFromTheStoredList() throws Exception {
		// The first openTab stores the list; the second, built after the server stops, can only
		// get its two rows from that store.
		openTab();
		server.stop();
		try {
			openTab();
			assertEquals(2, rows().size());
			assertEquals(2, MainDbHelper.getDaoSession().getMyGameDao().loadAll().size());
		} finally {
			// A new server replaces the stopped one, so settle and stopServer in the base class
			// still find a live server.
			server = ReplacementServer.start();
		}
	}

	@Test
	public void oneTapAccelerationConnectsThroughTheNodeAndRewardsACoin() throws Exception {
		openPreparedTab();
		final long settled = System.currentTimeMillis() + 1000;
		// The check reads only the clock, so this just runs the looper for one more second before
		// the tap.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > settled;
			}
		});
		final PanelLayout panel = panel();
		// The round cover is the acceleration button; the test builds the started LaunchVPN
		// itself, since Robolectric only records started activities.
		panel.findViewById(R.id.ivAccRoundCover).performClick();
		Intent launch = started(main, LaunchVPN.class);
		LaunchVPN vpn = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
		// The system's VPN consent, granted.
		Intent consent = shadowOf(vpn).getNextStartedActivityForResult().intent;
		shadowOf(vpn).receiveResult(consent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Status 3 is the panel state the test takes as connected; the next assertion
				// checks that the VPN service agrees.
				return panel.getStatus() == 3;
			}
		});
		assertTrue(VpnService.getInstance().IsVpnConnected());
		// Once connected, the evaluation text no longer shows the tap-to-accelerate prompt.
		assertFalse(evaluation(panel).equals(main.getString(R.string.click_to_acc)));

		// The profile goes to the node that the node list gave and answered the scan, with the
		// game's server section as its only route: the blacklisted and the node's own are left out.
		VpnProfile profile = ProfileManager.getInstance(main).getProfileByName(main.getString(R.string.app_name));
		// The node is on this machine, reached at port 443.
		assertEquals("127.0.0.1", profile.mConnections[0].mServerName);
		assertEquals("443", profile.mConnections[0].mServerPort);
		assertEquals("127.0.1.0/24", profile.mCustomRoutes);
		assertTrue(profile.mPassword.startsWith("0_"));

		// The game rows' start buttons turn orange with white text.
		Button start = (Button) rows().get("剑影江湖(本机)").findViewById(R.id.view_btn);
		assertEquals(0xffffffff, start.getCurrentTextColor());

		// Logged out, the reward is the first quick acceleration's (type 4).
		Request coin = last("get_gold_coin");
		assertNotNull("no coin asked for", coin);
		assertEquals("4", coin.param("T"));
	}

	@Test
	public void aTunnelDroppedDuringTheLatencyPingsIsNotTakenForConnected() throws Exception {
		openPreparedTab();
		final PanelLayout panel = panel();
		panel.findViewById(R.id.ivAccRoundCover).performClick();
		LaunchVPN vpn = Robolectric.buildActivity(LaunchVPN.class, started(main, LaunchVPN.class)).setup().get();
		// The tunnel goes down as soon as it is up, while the pings that follow still run.
		final boolean[] drop = { true, false };
		VpnStatus.addStateListener(new VpnStatus.StateListener() {
			@Override
			public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
				if (drop[0] && level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
					// Reporting NOPROCESS at the not-connected level from inside the listener
					// makes the connected state be followed at once by a drop.
					VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
					drop[1] = true;
				}
			}
		});
		try {
			Intent consent = shadowOf(vpn).getNextStartedActivityForResult().intent;
			shadowOf(vpn).receiveResult(consent, Activity.RESULT_OK, null);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return drop[1];
				}
			});
			// The three pings to the node on this machine take far less than 3 s.
			final long end = System.currentTimeMillis() + 3000;
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Ends early as soon as the VPN reads as connected, so the assertion below
					// fails at once rather than after the full 3 s.
					return VpnService.getInstance().IsVpnConnected() || System.currentTimeMillis() > end;
				}
			});
			assertFalse(VpnService.getInstance().IsVpnConnected());
			assertTrue(panel.getStatus() != 3);
		} finally {
			// The listener stays registered with VpnStatus, so disarming it keeps it from dropping
			// connections in later tests.
			drop[0] = false;
			// The attempt ends as a failed one, so that no progress is under way for the next test.
			VpnStatus.updateStateString("AUTH_FAILED", "", 0, VpnStatus.ConnectionStatus.LEVEL_AUTH_FAILED);
		}
	}

	@Test
	public void withNoNetworkTheTipShowsAndAccelerationStopsAtTheCleanup() throws Exception {
		// Set before openTab, so the tab starts with no active network.
		setNetwork(false);
		openTab();
		View tips = page().findViewById(R.id.buttonTips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		final PanelLayout panel = panel();
		panel.findViewById(R.id.ivAccRoundCover).performClick();
		final String clickToAcc = main.getString(R.string.click_to_acc);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return evaluation(panel).equals(clickToAcc);
			}
		});
		// A final full idle runs everything already due, so a LaunchVPN start posted late would
		// still show up in the loop below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Drains every recorded start; none may be LaunchVPN.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			assertFalse(LaunchVPN.class.getName().equals(next.getComponent().getClassName()));
		}
		assertTrue(panel.getStatus() != 2 && panel.getStatus() != 3);
		// The tip opens the system settings.
		tips.performClick();
		// The tip's click is checked through the next recorded start, which must carry the
		// settings action.
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void onMobileDataAGreatSignalReadsAsAFullPercentage() throws Exception {
		setNetwork(true);
		openPreparedTab();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// An LTE RSRP of -80 dBm is the great level, which the assertion confirms before the app
		// reads it.
		CellSignalStrength great = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build();
		assertEquals(CellSignalStrength.SIGNAL_STRENGTH_GREAT, great.getLevel());
		shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(great)).build());
		final TextView signal = (TextView) panel().findViewById(R.id.tvSignal);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The percent sign is the full-width one, as the panel writes it.
				return signal.getText().toString().equals("100％");
			}
		});
	}

	@Test
	public void aRunningGamesAddressesAreReportedToTheServerAndStored() throws Exception {
		openTab();
		// The game runs in the foreground, as this process, connected over IPv4 to its server.
		ServerSocketChannel gameServer = ServerSocketChannel.open(StandardProtocolFamily.INET);
		gameServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.1.5"), 0));
		SocketChannel game = SocketChannel.open(StandardProtocolFamily.INET);
		game.connect(gameServer.getLocalAddress());
		try {
			ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(SWORD, SWORD + ".Main");
			shadowOf(am).setTasks(Arrays.asList(task));
			// The process entry carries this JVM's pid, so the game process the collector looks up
			// owns the socket opened above.
			shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(SWORD, (int) ProcessHandle.current().pid(), null)));
			// The test drives collection and reporting itself, collecting before it reports and
			// saves.
			CollectGameIP collect = new CollectGameIP(VpnService.getInstance());
			collect.CollectIPs();
			collect.reportAndSaveGameIP();
		} finally {
			// The sockets close once collection has run; the report and the stored address are
			// checked afterwards, from the server log and the database.
			game.close();
			gameServer.close();
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return last("report_game_ip") != null;
			}
		});
		String report = last("report_game_ip").bodyText();
		assertTrue(report, report.contains(SWORD) && report.contains("127.0.1.5"));
		assertEquals("127.0.1.0/24", MainDbHelper.getDaoSession().getGameIPDao().queryBuilder()
				.where(GameIPDao.Properties.Game_name.eq(SWORD)).list().get(0).getIp());
	}

	@Test
	public void aGameAddedInTheAppListJoinsMyGames() throws Exception {
		openTab();
		ListAdapter adapter = list().getAdapter();
		View addRow = null;
		// Stops at the first row that holds an emptyview, the add entry; if none has one, addRow
		// stays null and the click below throws.
		for (int i = 0; i < adapter.getCount() && addRow == null; i++) {
			View row = adapter.getView(i, null, list());
			addRow = row.findViewById(R.id.emptyview);
		}
		addRow.performClick();
		Intent intent = started(main, AppListActivity.class);
		final AppListActivity apps = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
		final ListView appList = (ListView) apps.findViewById(R.id.applist);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return appList.getAdapter() != null;
			}
		});
		// Only the launchable app that is not yet a game of mine is offered.
		assertEquals(1, appList.getAdapter().getCount());
		View row = appList.getAdapter().getView(0, null, appList);
		assertEquals("随手记", ((TextView) row.findViewById(R.id.title)).getText().toString());
		Button add = (Button) row.findViewById(R.id.view_btn);
		add.performClick();
		// The button's label changes once the app has been added.
		assertEquals("移除", add.getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
		apps.finish();
		// Robolectric passes no result between activities, so the test hands the list's result to
		// main itself, as onActivityResult would receive it.
		shadowOf(main).receiveResult(intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());

		// Three rows now: the added app joins the two games.
		assertEquals(3, rows().size());
		assertTrue(rows().containsKey("随手记"));
		// The added package is saved to disk under localaddgame.
		assertEquals(NOTES, Utils.loadDiskObject(main, "localaddgame"));
	}

	@Test
	public void startingAGameLaunchesItAndPutsItFirst() throws Exception {
		openTab();
		List<String> before = new ArrayList<String>(rows().keySet());
		// The second row is chosen so that starting it must move it ahead of the first.
		String second = before.get(1);
		Button start = (Button) rows().get(second).findViewById(R.id.view_btn);
		start.performClick();
		Intent launched = shadowOf(main).getNextStartedActivity();
		// Maps the row's title back to its package by the title's leading characters.
		String pkg = second.startsWith("剑影") ? SWORD : FARM;
		assertEquals(pkg, launched.getComponent().getPackageName());
		assertEquals(Intent.ACTION_MAIN, launched.getAction());
		// The stored list now has the started game first.
		assertEquals(pkg, MainDbHelper.getDaoSession().getMyGameDao().loadAll().get(0).getPkg());
	}
}
