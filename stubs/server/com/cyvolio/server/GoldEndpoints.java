/*
 * Part of the replacement server (see ReplacementServer): tab 4's gold coins. The coin tasks and
 * their claims (built-in types, once or once a day, and the sponsored tasks of data/gold.json),
 * the check-in records, the income records, the gold shop with its stock, the exchanges that hand
 * out codes, the Q-coin exchange, and the credit mall's log-in address with a plain page for it.
 * Coins are the shared ones of ServerState. The tasks of types 1, 4 and 7 belong to the device (P),
 * the others to the signed-in user (U with the session KID that the sign-in stand-in handed out);
 * a logged-out device keeps its own coins. Signed requests carry S = ReplacementServer.md5(the query before "&S=").
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all gold state in memory for the life of one server: register builds one instance, and
 * every handler it installs shares it. Each method that reads or changes the claims, statuses,
 * stock or exchanges is synchronized on that instance, so a check and the write that follows it (a
 * claim count, a stock decrement, a balance test) happen as one step across concurrent requests.
 * Only mall is static and reads nothing but its request.
 */
class GoldEndpoints {
	/**
	 * 32 characters with no I, O, 0 or 1; newCode draws 12 of them, so a code is one of 32^12.
	 */
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final ReplacementServer server;
	private final JsonObject data;
	/**
	 * Built-in tasks by type, in the data's order, which is the order of task_info and
	 * type_detail; a later entry with a type already seen replaces the earlier one.
	 */
	private final Map<Integer, JsonObject> tasks = new LinkedHashMap<Integer, JsonObject>();
	/**
	 * Sponsored tasks by id. Their ids share the T space of get_gold_coin with the built-in types,
	 * and claim looks in tasks first, so an id equal to a built-in type is paid as the built-in
	 * task.
	 */
	private final Map<Integer, JsonObject> extended = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, JsonObject> goods = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> games = new HashMap<String, JsonObject>();
	/**
	 * Remaining amount per goods id, started from the data's "amount". Only limited goods (type
	 * not 0) take it down, and nothing refills it while the server runs.
	 */
	private final Map<String, Integer> stock = new HashMap<String, Integer>();
	/** Each claim, oldest first: {owner of the task, owner of the coins, date, type, coins}. */
	private final List<String[]> claims = new ArrayList<String[]>();
	/** The sponsored tasks' state per user: task id to 1 done or 2 claimed. */
	private final Map<String, Map<Integer, Integer>> taskStatus = new HashMap<String, Map<Integer, Integer>>();
	/**
	 * Per owner, the packages already paid for task 8, so each game pays once per owner.
	 */
	private final Map<String, Set<String>> rewardedPkgs = new HashMap<String, Set<String>>();
	/** Each shop exchange, oldest first: {user, date, goods id, cdkey, account, expire}. */
	private final List<String[]> exchanges = new ArrayList<String[]>();
	/** Each Q-coin exchange, oldest first: {user, date, count, qq}. */
	private final List<String[]> qcoinExchanges = new ArrayList<String[]>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * Indexes the gold and downloads data once; the maps built here are what every later request
	 * reads.
	 */
	private GoldEndpoints(ReplacementServer server) {
		this.server = server;
		data = ReplacementServer.data("gold").getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			tasks.put(e.getAsJsonObject().get("type").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("extended_tasks")) {
			extended.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			goods.put(ReplacementServer.text(g, "id"), g);
			stock.put(ReplacementServer.text(g, "id"), g.get("amount").getAsInt());
		}
		// Games by package, so that sponsored tasks can show the name, icon and file of their
		// game.
		for (JsonElement e : ReplacementServer.data("downloads").getAsJsonObject().getAsJsonArray("games")) {
			games.put(ReplacementServer.text(e.getAsJsonObject(), "pkg"), e.getAsJsonObject());
		}
	}

	static void register(ReplacementServer server) {
		final GoldEndpoints g = new GoldEndpoints(server);
		server.handle("query_coin_info", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.coinInfo(r));
			}
		});
		server.handle("get_gold_coin", new Endpoint() {
			@Override
			public Reply handle(Request r) throws Exception {
				return Reply.json(g.claim(r));
			}
		});
		server.handle("chkin_record", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.chkinRecord(r));
			}
		});
		server.handle("coin_income_record", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.incomeRecord(r));
			}
		});
		server.handle("query_extended_task", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.extendedTasks(r));
			}
		});
		server.handle("report_extended_task", new Endpoint() {
			@Override
			public Reply handle(Request r) throws Exception {
				return Reply.json(g.reportTask(r));
			}
		});
		server.handle("gold_shop", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.shop(r));
			}
		});
		server.handle("gold_exchange", new Endpoint() {
			@Override
			public Reply handle(Request r) throws Exception {
				return Reply.json(g.exchange(r));
			}
		});
		server.handle("coin_exchange_record", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return Reply.json(g.exchangeRecord(r));
			}
		});
		server.handle("exchange_coin", new Endpoint() {
			@Override
			public Reply handle(Request r) throws Exception {
				return Reply.json(g.exchangeQcoin(r));
			}
		});
		server.handle("duiba_autologin", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return g.autologin(r);
			}
		});
		server.handle("duiba_mall", new Endpoint() {
			@Override
			public Reply handle(Request r) {
				return mall(r);
			}
		});
	}


	/**
	 * ISO form, as "2024-05-01" style text in the default time zone; since the form is fixed,
	 * comparing these strings compares the dates, which exchangeRecord relies on.
	 */
	private static String today() {
		return LocalDate.now().toString();
	}

	private static boolean loggedOut(String uid) {
		return uid == null || uid.isEmpty() || uid.equals("-1");
	}

	/** A signed-in uid, "peer:P" for a logged-out device, or null when the session is not open. */
	private String owner(Request r) {
		// A logged-out device is keyed by its P, e.g. P=abc gives "peer:abc"; a uid whose KID is
		// not its open session gives null, which the callers answer with errcode 1.
		String uid = r.param("U");
		if (loggedOut(uid)) {
			return "peer:" + r.param("P");
		}
		return server.state().isSession(uid, r.param("KID")) ? uid : null;
	}

	private static boolean signed(Request r) throws Exception {
		String query = r.uri.getRawQuery();
		// S must follow another parameter, and only the text before "&S=" is signed, so parameters
		// placed after S are not covered.
		int at = query == null ? -1 : query.indexOf("&S=");
		if (at < 0) {
			return false;
		}
		String text = query.substring(0, at);
		String sign = r.param("S");
		// Either form matches: the md5 of the raw text, or of the decoded text. Before decoding,
		// "+" becomes "%2B" so that a literal plus survives instead of turning into a space:
		// "a=1+2" is checked as "a=1+2", not "a=1 2".
		return ReplacementServer.md5(text).equals(sign) || ReplacementServer.md5(URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")).equals(sign);
	}


	/**
	 * errcode is sent as a string here, "0" on success.
	 */
	private static JsonObject reply(String errcode, String errmsg) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("errmsg", errmsg);
		return o;
	}

	/**
	 * Types 1, 4 and 7 are counted per device, whoever is signed in on it.
	 */
	private static boolean deviceTask(int type) {
		return type == 1 || type == 4 || type == 7;
	}

	/** The claims of a task so far (today only for a daily task) by its owner. */
	private int finished(String taskOwner, int type) {
		// Callers pass only types present in tasks.
		boolean daily = tasks.get(type).get("daily").getAsBoolean();
		int n = 0;
		for (String[] c : claims) {
			// Counts by the task owner (c[0]), not the coin owner, so a device task claimed under
			// any account on that device counts against the device.
			if (c[0].equals(taskOwner) && c[3].equals(String.valueOf(type)) && (!daily || c[2].equals(today()))) {
				n++;
			}
		}
		return n;
	}

	private synchronized JsonObject coinInfo(Request r) {
		String owner = owner(r);
		if (owner == null) {
			return reply("1", "登录已失效，请重新登录");
		}
		JsonObject o = reply("0", "");
		o.addProperty("goldcoin", server.state().coins(owner));
		// The sum of every Q-coin exchange the owner has made.
		int qcoin = 0;
		for (String[] e : qcoinExchanges) {
			if (e[0].equals(owner)) {
				qcoin += Integer.parseInt(e[2]);
			}
		}
		o.addProperty("qcoin", qcoin);
		JsonArray list = new JsonArray();
		for (JsonObject task : tasks.values()) {
			int type = task.get("type").getAsInt();
			int max = task.get("max").getAsInt();
			String taskOwner = deviceTask(type) ? "peer:" + r.param("P") : owner;
			// A user task shown to a logged-out device reports 0 finished, so left equals max.
			int fin = taskOwner.startsWith("peer:") && !deviceTask(type) ? 0 : finished(taskOwner, type);
			JsonObject t = new JsonObject();
			t.addProperty("type", type);
			t.addProperty("max", max);
			t.addProperty("fin", fin);
			// Clamped, so a max lowered in the data below the claims made gives 0, never a
			// negative.
			t.addProperty("left", Math.max(0, max - fin));
			list.add(t);
		}
		o.add("task_info", list);
		return o;
	}

	/** The coins of today's check-in: the 7th day in a row pays more, and then a new run begins. */
	private int chkinCoin(String uid) {
		List<String> dates = new ArrayList<String>();
		List<String> coins = new ArrayList<String>();
		// Newest first: each match is inserted at the front of the oldest-first claim list.
		for (String[] c : claims) {
			if (c[1].equals(uid) && c[3].equals("6")) {
				dates.add(0, c[2]);
				coins.add(0, c[4]);
			}
		}
		int run = 0;
		// Counting starts from yesterday, since today's check-in is not recorded until claim adds
		// it after this call.
		LocalDate day = LocalDate.now().minusDays(1);
		// Walks back one day per record while the dates are consecutive; the first gap ends the
		// run.
		for (int i = 0; i < dates.size() && dates.get(i).equals(day.toString()); i++, day = day.minusDays(1)) {
			// A day that paid the seventh-day amount ends the count, so the day after it starts a
			// new run at 0.
			if (Double.parseDouble(coins.get(i)) == data.get("chkin_7th_day_coin").getAsDouble()) {
				break;
			}
			run++;
		}
		// Example: normal check-ins on each of the six days before today give run 6, so today pays
		// chkin_7th_day_coin; five such days give run 5 and the task's own coin.
		return run == 6 ? data.get("chkin_7th_day_coin").getAsInt() : tasks.get(6).get("coin").getAsInt();
	}

	private synchronized JsonObject claim(Request r) throws Exception {
		String owner = owner(r);
		if (owner == null) {
			return reply("1", "登录已失效，请重新登录");
		}
		// Checked after the session, so an expired session answers 1 even with a good signature.
		if (!signed(r)) {
			return reply("2", "签名错误");
		}
		int type = Integer.parseInt(r.param("T"));
		double coin;
		JsonObject task = tasks.get(type);
		if (task != null) {
			String taskOwner = deviceTask(type) ? "peer:" + r.param("P") : owner;
			// User tasks need a signed-in owner; a logged-out device can claim only the device
			// types.
			if (taskOwner.startsWith("peer:") && !deviceTask(type)) {
				return reply("1", "请先登录");
			}
			if (finished(taskOwner, type) >= task.get("max").getAsInt()) {
				return reply("3", task.get("daily").getAsBoolean() ? "今天已经领过了，明天再来吧" : "已经领过了");
			}
			// Type 6 takes its amount from the owner's run of check-ins; every other type pays the
			// data's fixed coin.
			coin = type == 6 ? chkinCoin(owner) : task.get("coin").getAsDouble();
			if (type == 8) {
				String pkg = r.param("pkg");
				if (pkg == null || pkg.isEmpty()) {
					return reply("4", "没有下载的游戏");
				}
				if (!rewardedPkgs.containsKey(owner)) {
					rewardedPkgs.put(owner, new HashSet<String>());
				}
				// add is false when the package was already paid, so the same game cannot be
				// claimed twice by one owner.
				if (!rewardedPkgs.get(owner).add(pkg)) {
					return reply("10", "这个游戏已经领过金币了");
				}
			}
			// Record layout: c[0] the task owner, for counting; c[1] the coin owner, for balances
			// and income. A device task claimed while signed in counts on the device and pays the
			// account. The coin is stored as double text, e.g. "10.0".
			claims.add(new String[] { taskOwner, owner, today(), String.valueOf(type), String.valueOf(coin) });
		} else if (extended.containsKey(type)) {
			if (owner.startsWith("peer:")) {
				return reply("1", "请先登录");
			}
			// Only reportTask sets a status: null means not reported, 1 done, 2 claimed.
			Integer status = status(owner).get(type);
			if (status == null) {
				return reply("5", "任务还没有完成");
			} else if (status == 2) {
				return reply("3", "已经领过了");
			}
			// Set to 2 before paying, so a second claim answers 3.
			status(owner).put(type, 2);
			coin = extended.get(type).get("coin").getAsDouble();
			claims.add(new String[] { owner, owner, today(), String.valueOf(type), String.valueOf(coin) });
		} else {
			return reply("6", "没有这个任务");
		}
		// For a device task claimed while logged out, the coins go to the "peer:P" balance.
		server.state().addCoins(owner, coin);
		return reply("0", "");
	}

	/**
	 * Creates the user's status map on first use, so callers never see null.
	 */
	private Map<Integer, Integer> status(String user) {
		if (!taskStatus.containsKey(user)) {
			taskStatus.put(user, new HashMap<Integer, Integer>());
		}
		return taskStatus.get(user);
	}

	private synchronized JsonObject chkinRecord(Request r) {
		String owner = owner(r);
		JsonObject o;
		if (owner == null || owner.startsWith("peer:")) {
			o = reply("1", "请先登录");
		} else {
			o = reply("0", "");
			JsonArray records = new JsonArray();
			// Check-ins are matched by the coin owner, oldest first, as claims holds them.
			for (String[] c : claims) {
				if (c[1].equals(owner) && c[3].equals("6")) {
					JsonObject rec = new JsonObject();
					rec.addProperty("date", c[2]);
					rec.addProperty("coin", Double.parseDouble(c[4]));
					records.add(rec);
				}
			}
			JsonArray newestFirst = new JsonArray();
			// T=0 asks for the current run only, which is at most 7 days long.
			int limit = "0".equals(r.param("T")) ? 8 : records.size();
			// Copied from the end, so the newest comes first; with T=0 at most 8 are kept.
			for (int i = records.size() - 1; i >= 0 && newestFirst.size() < limit; i--) {
				newestFirst.add(records.get(i));
			}
			o.add("record", newestFirst);
		}
		// Sent on every answer, error or not.
		o.addProperty("s_date", today());
		return o;
	}

	/** What each claim type is for: the built-in tasks and the sponsored tasks' games. */
	private JsonArray typeDetail() {
		JsonArray list = new JsonArray();
		for (JsonObject task : tasks.values()) {
			JsonObject t = new JsonObject();
			t.addProperty("type", task.get("type").getAsInt());
			t.addProperty("detail", ReplacementServer.text(task, "detail"));
			list.add(t);
		}
		for (JsonObject task : extended.values()) {
			JsonObject t = new JsonObject();
			t.addProperty("type", task.get("id").getAsInt());
			t.addProperty("detail", "完成任务：" + ReplacementServer.text(games.get(ReplacementServer.text(task, "pkg")), "name"));
			list.add(t);
		}
		return list;
	}

	/** rows grouped into [{date, key: [row...]}], newest day first; each row is built by its maker. */
	private static JsonArray byDay(List<String> dates, List<JsonObject> rows, String key) {
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (!days.containsKey(dates.get(i))) {
				days.put(dates.get(i), new JsonArray());
			}
			days.get(dates.get(i)).add(rows.get(i));
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonArray> day : days.entrySet()) {
			JsonObject d = new JsonObject();
			d.addProperty("date", day.getKey());
			d.add(key, day.getValue());
			list.add(d);
		}
		return list;
	}

	private synchronized JsonObject incomeRecord(Request r) {
		String owner = owner(r);
		if (owner == null) {
			return reply("1", "登录已失效，请重新登录");
		}
		List<String> dates = new ArrayList<String>();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String[] c : claims) {
			// Matched by coin owner, so a device task paid to an account appears in that account's
			// income.
			if (c[1].equals(owner)) {
				JsonObject row = new JsonObject();
				row.addProperty("type", Integer.parseInt(c[3]));
				row.addProperty("num", Double.parseDouble(c[4]));
				dates.add(c[2]);
				rows.add(row);
			}
		}
		JsonObject o = reply("0", "");
		o.add("type_detail", typeDetail());
		o.add("income_list", byDay(dates, rows, "income_info"));
		return o;
	}

	private synchronized JsonObject extendedTasks(Request r) {
		String owner = owner(r);
		if (owner == null) {
			return reply("1", "登录已失效，请重新登录");
		}
		String base = r.base();
		JsonObject o = reply("0", "");
		JsonArray list = new JsonArray();
		for (JsonObject task : extended.values()) {
			JsonObject game = games.get(ReplacementServer.text(task, "pkg"));
			// A logged-out device sees every sponsored task as status 0.
			Integer status = owner.startsWith("peer:") ? null : status(owner).get(task.get("id").getAsInt());
			JsonObject t = new JsonObject();
			t.addProperty("id", task.get("id").getAsInt());
			t.addProperty("name", ReplacementServer.text(game, "name"));
			String icon = ReplacementServer.text(game, "icon");
			t.addProperty("icon", icon.isEmpty() ? "" : base + "/stry_file?f=" + icon);
			t.addProperty("type", task.get("type").getAsInt());
			// The same address as query_game_info's gurl, so that the task follows its download.
			t.addProperty("download", base + "/games/" + ReplacementServer.text(game, "file"));
			t.addProperty("desc", ReplacementServer.text(task, "desc"));
			t.addProperty("coin", task.get("coin").getAsInt());
			t.addProperty("status", status == null ? 0 : status);
			t.addProperty("pkg", ReplacementServer.text(task, "pkg"));
			list.add(t);
		}
		o.add("task_info", list);
		return o;
	}

	/** T=0: the task's game was downloaded and installed; T=1: it was started. */
	private synchronized JsonObject reportTask(Request r) throws Exception {
		if (!signed(r)) {
			return reply("2", "签名错误");
		}
		String uid = r.param("U");
		JsonObject task = extended.get(Integer.parseInt(r.param("ID")));
		if (loggedOut(uid) || task == null) {
			return reply("1", "没有这个任务");
		}
		int id = task.get("id").getAsInt();
		// Marks the task done only when T is the task's own type and no status is set yet, so a
		// claimed task stays 2. A mismatched T still answers 0 and changes nothing.
		if (task.get("type").getAsInt() == Integer.parseInt(r.param("T")) && !status(uid).containsKey(id)) {
			status(uid).put(id, 1);
		}
		return reply("0", "");
	}

	/** Seconds until a goods' daily release time, 0 once it is past. */
	private static long untilRelease(JsonObject g) {
		// until is negative once the time has passed, and max turns that into 0. It compares times
		// within the day only, so after midnight the count starts again. Example: at 09:30:00 with
		// release "10:00" it gives 1800.
		return Math.max(0, LocalTime.now().until(LocalTime.parse(ReplacementServer.text(g, "release")), ChronoUnit.SECONDS));
	}

	private synchronized JsonObject shop(Request r) {
		String owner = owner(r);
		JsonObject o = reply("0", "");
		// A logged-out device or an expired session is shown 0 coins.
		o.addProperty("goldcoin", owner == null || owner.startsWith("peer:") ? 0 : server.state().coins(owner));
		o.addProperty("exchange_verifyImg_turnOn",
				ReplacementServer.text(ReplacementServer.data("conf").getAsJsonObject().getAsJsonObject("default"), "exchange_verifyImg_turnOn"));
		JsonArray list = new JsonArray();
		for (JsonObject g : goods.values()) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "name", "desc", "needaccount", "accountdesc" }) {
				item.addProperty(key, ReplacementServer.text(g, key));
			}
			item.addProperty("icon", "");
			item.addProperty("coin", g.get("coin").getAsInt());
			item.addProperty("type", g.get("type").getAsInt());
			// Only type 2 goods have a countdown; all others send 0.
			item.addProperty("time", g.get("type").getAsInt() == 2 ? untilRelease(g) : 0);
			// The remaining stock. Unlimited goods (type 0) show their starting amount, which
			// never drops.
			item.addProperty("amount", stock.get(ReplacementServer.text(g, "id")));
			list.add(item);
		}
		o.add("goods", list);
		return o;
	}

	private String newCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		}
		return sb.toString();
	}

	private synchronized JsonObject exchange(Request r) throws Exception {
		String uid = r.param("U");
		if (loggedOut(uid)) {
			return reply("1", "请先登录");
		}
		if (!signed(r)) {
			return reply("2", "签名错误");
		}
		JsonObject g = goods.get(r.param("I"));
		String account = r.param("A") == null ? "" : r.param("A");
		if (g == null) {
			return reply("3", "没有这件商品");
		}
		String id = ReplacementServer.text(g, "id");
		int cost = g.get("coin").getAsInt();
		// Types 1 and 2 draw on stock; type 2 also waits for its daily release time.
		boolean limited = g.get("type").getAsInt() != 0;
		// The first check that fails decides the answer, in this order: missing account, no stock,
		// before release, too few coins.
		if ("1".equals(ReplacementServer.text(g, "needaccount")) && account.isEmpty()) {
			return reply("4", "请填写" + ReplacementServer.text(g, "accountdesc"));
		} else if (limited && stock.get(id) <= 0) {
			return reply("5", "亲，剩余数量不足哦");
		} else if (g.get("type").getAsInt() == 2 && untilRelease(g) > 0) {
			return reply("6", "请于" + ReplacementServer.text(g, "desc") + "后进行兑换");
		} else if (server.state().coins(uid) < cost) {
			return reply("7", "金币不足，继续加油哦");
		}
		if (limited) {
			// Taken only after every check has passed, so a refused exchange leaves the stock as
			// it was.
			stock.put(id, stock.get(id) - 1);
		}
		String cdkey = g.get("cdkey").getAsBoolean() ? newCode() : "";
		// Example: days 30 gives the date 30 days after today; goods without days never expire.
		String expire = g.has("days") ? LocalDate.now().plusDays(g.get("days").getAsInt()).toString() : "";
		exchanges.add(new String[] { uid, today(), id, cdkey, account, expire });
		JsonObject o = reply("0", "");
		o.addProperty("cdkey", cdkey);
		o.addProperty("coin", server.state().addCoins(uid, -cost));
		o.addProperty("expire", expire);
		o.addProperty("id", id);
		o.addProperty("successmessage", ReplacementServer.text(g, "successmessage"));
		return o;
	}

	private synchronized JsonObject exchangeRecord(Request r) {
		String owner = owner(r);
		if (owner == null || owner.startsWith("peer:")) {
			return reply("1", "请先登录");
		}
		List<String> dates = new ArrayList<String>();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String[] e : exchanges) {
			if (e[0].equals(owner)) {
				JsonObject row = new JsonObject();
				// The price is read from the current goods data, not the one stored with the
				// exchange.
				row.addProperty("num", goods.get(e[2]).get("coin").getAsInt());
				row.addProperty("account", e[4]);
				row.addProperty("cdkey", e[3]);
				row.addProperty("endtime", e[5]);
				// "1" once the expiry date is before today; an empty expiry never ends.
				row.addProperty("isend", !e[5].isEmpty() && e[5].compareTo(today()) < 0 ? "1" : "0");
				// The goods id as a number, matching the types list below, which also parses the
				// ids as integers.
				row.addProperty("type", Integer.parseInt(e[2]));
				dates.add(e[1]);
				rows.add(row);
			}
		}
		List<String> qDates = new ArrayList<String>();
		List<JsonObject> qRows = new ArrayList<JsonObject>();
		for (String[] e : qcoinExchanges) {
			if (e[0].equals(owner)) {
				JsonObject row = new JsonObject();
				row.addProperty("num", Integer.parseInt(e[2]));
				row.addProperty("qq", e[3]);
				qDates.add(e[1]);
				qRows.add(row);
			}
		}
		JsonArray types = new JsonArray();
		for (JsonObject g : goods.values()) {
			JsonObject t = new JsonObject();
			t.addProperty("type", Integer.parseInt(ReplacementServer.text(g, "id")));
			t.addProperty("detail", ReplacementServer.text(g, "name"));
			types.add(t);
		}
		JsonObject o = reply("0", "");
		o.add("income_list", byDay(dates, rows, "income_info"));
		o.add("type_detail", types);
		o.add("exchange_list", byDay(qDates, qRows, "exchange_info"));
		return o;
	}

	/** E Q coins to the QQ number Q, at qcoin_rate gold coins each. */
	private synchronized JsonObject exchangeQcoin(Request r) throws Exception {
		String uid = r.param("U");
		if (loggedOut(uid)) {
			return reply("1", "请先登录");
		}
		if (!signed(r)) {
			return reply("2", "签名错误");
		}
		String qq = r.param("Q") == null ? "" : r.param("Q");
		int count;
		try {
			count = Integer.parseInt(r.param("E"));
		} catch (NumberFormatException e) {
			return reply("3", "请输入兑换Q币数");
		}
		// Example: E=3 at a qcoin_rate of 100 costs 300 coins.
		int cost = count * data.get("qcoin_rate").getAsInt();
		if (count <= 0) {
			return reply("3", "输入的Q币数需大于0个");
		} else if (!qq.matches("[1-9][0-9]{4,9}")) {
			return reply("4", "请输入正确的QQ号");
		} else if (server.state().coins(uid) < cost) {
			return reply("5", "可兑换Q币数不足");
		}
		server.state().addCoins(uid, -cost);
		qcoinExchanges.add(new String[] { uid, today(), String.valueOf(count), qq });
		return reply("0", "兑换成功，Q币将在24小时内到账");
	}

	/**
	 * The body is the app's protocol encoding (Base64) of {U, P, V, S, R}; so is the answer: the
	 * address of the mall's page R for this user (logged out: "not_login" with no credits).
	 */
	private synchronized Reply autologin(Request r) {
		// The MIME decoder accepts Base64 that is broken into lines.
		JsonObject body = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.bodyText()), StandardCharsets.UTF_8)).getAsJsonObject();
		String uid = ReplacementServer.text(body, "U");
		// The body's S is matched as a session key, the same way KID is for the other endpoints.
		boolean in = server.state().isSession(uid, ReplacementServer.text(body, "S"));
		JsonObject o = new JsonObject();
		o.addProperty("errcode", 0);
		o.addProperty("errmsg", "");
		o.addProperty("url", r.base() + "/duiba_mall?uid=" + (in ? uid : "not_login")
				+ "&credits=" + (in ? server.state().coins(uid) : 0) + "&redirect=" + ReplacementServer.text(body, "R"));
		// The answer is Base64 on a single line, as the basic encoder writes it.
		return Reply.text(Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** A plain page standing in for the credit mall (an outside service): the balance and its two asks. */
	private static Reply mall(Request r) {
		// Only digits and dots reach the page; a missing credits gives "null", which this filter
		// turns into an empty value.
		String credits = String.valueOf(r.param("credits")).replaceAll("[^0-9.]", "");
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>积分商城</h3><p>我的金币：" + credits + "</p>"
				+ ("not_login".equals(r.param("uid")) ? "<p><a href=\"credits://login\">登录</a></p>" : "")
				+ "<p><a href=\"credits://bindqq\">绑定QQ</a></p></body></html>";
		return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
