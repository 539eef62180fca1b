/*
 * Part of the replacement server (see ReplacementServer): tab 0's gifts. The game lists with their
 * gifts, the recommended gifts, a game's gift list, a gift's detail, claiming a key from a gift's
 * pool and each user's claim records, from data/gifts.json and the keys handed out since the
 * server started. A user is the uid U with the session KID that the sign-in stand-in handed out;
 * a claim is signed: S = ReplacementServer.md5("uid=<U>&giftid=<giftid>").
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The constructor indexes each gift by id with its game, a pool of its data keys and an empty map
 * of who got which key; all handlers share this instance through its synchronized methods. A claim
 * moves the pool's first key into that map and into the claimer's records, so amount (keys left)
 * falls as hasget rises, and a repeat claim returns the same key even after the gift has ended.
 * Reads take the user from the session check, while claim relies on the S signature alone. A gift
 * has ended when its endtime text sorts before today's ISO date.
 */
class GiftEndpoints {
	private final ReplacementServer server;
	private final JsonObject data;
	private final Map<String, JsonObject> gifts = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> gameOfGift = new HashMap<String, JsonObject>();
	/** The keys still to hand out, per gift. */
	private final Map<String, LinkedList<String>> pools = new HashMap<String, LinkedList<String>>();
	/** The key each user got, per gift. */
	private final Map<String, Map<String, String>> handedOut = new HashMap<String, Map<String, String>>();
	/** Each user's claims, oldest first: {giftid, key, date}. */
	private final Map<String, List<String[]>> claims = new HashMap<String, List<String[]>>();

	private GiftEndpoints(ReplacementServer server) {
		this.server = server;
		data = ReplacementServer.data("gifts").getAsJsonObject();
		for (JsonElement g : data.getAsJsonArray("games")) {
			JsonObject game = g.getAsJsonObject();
			for (JsonElement e : game.getAsJsonArray("gifts")) {
				JsonObject gift = e.getAsJsonObject();
				String id = gift.get("giftid").getAsString();
				gifts.put(id, gift);
				gameOfGift.put(id, game);
				LinkedList<String> pool = new LinkedList<String>();
				for (JsonElement key : gift.getAsJsonArray("keys")) {
					pool.add(key.getAsString());
				}
				pools.put(id, pool);
				handedOut.put(id, new HashMap<String, String>());
			}
		}
	}

	static void register(ReplacementServer server) {
		final GiftEndpoints g = new GiftEndpoints(server);
		server.handle("recomend_gift", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.recommended(request));
			}
		});
		server.handle("found_gift", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.games(request, false));
			}
		});
		server.handle("nxfound_gift", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.games(request, true));
			}
		});
		server.handle("gift_list", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.giftList(request));
			}
		});
		server.handle("gift_detail", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.detail(request));
			}
		});
		server.handle("get_gift", new Endpoint() {
			@Override
			public Reply handle(Request request) throws Exception {
				return Reply.json(g.claim(request));
			}
		});
		server.handle("gift_record", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(g.records(request));
			}
		});
		server.handleImages("gift_file", "gifts");
	}

	/** The signed-in user that the request names, or null. */
	private String user(Request request) {
		String uid = request.param("U");
		return server.state().isSession(uid, request.param("KID")) ? uid : null;
	}

	private static String today() {
		return LocalDate.now().toString();
	}



	private static boolean isWeb(JsonObject game) {
		return game.get("web").getAsBoolean();
	}

	private static boolean ended(JsonObject gift) {
		return ReplacementServer.text(gift, "endtime").compareTo(today()) < 0;
	}

	/** One gift as the app's model.GiftInfo reads it, for this user (null: nobody). */
	private JsonObject giftJson(JsonObject gift, String uid, Request request) {
		String id = gift.get("giftid").getAsString();
		JsonObject game = gameOfGift.get(id);
		String key = uid == null ? null : handedOut.get(id).get(uid);
		JsonObject o = new JsonObject();
		o.addProperty("giftid", id);
		o.addProperty("title", ReplacementServer.text(gift, "title"));
		o.addProperty("content", ReplacementServer.text(gift, "content"));
		o.addProperty("rule", ReplacementServer.text(gift, "rule"));
		o.addProperty("begintime", ReplacementServer.text(gift, "begintime"));
		o.addProperty("endtime", ReplacementServer.text(gift, "endtime"));
		o.addProperty("gamename", ReplacementServer.text(game, "gamename"));
		o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
		o.addProperty("icon", "");
		String pic = ReplacementServer.text(gift, "pic");
		o.addProperty("pic", pic.isEmpty() ? "" : request.base() + "/gift_file?f=" + pic);
		o.addProperty("amount", String.valueOf(pools.get(id).size()));
		o.addProperty("hasget", String.valueOf(handedOut.get(id).size()));
		o.addProperty("isget", key == null ? "0" : "1");
		o.addProperty("cdkey", key == null ? "" : key);
		o.addProperty("isover", ended(gift) ? "1" : "0");
		return o;
	}

	/** The gifts with a slide picture, of mobile games, or of web games when T=1. */
	synchronized JsonObject recommended(Request request) {
		boolean web = "1".equals(request.param("T"));
		String uid = user(request);
		JsonArray list = new JsonArray();
		for (JsonElement g : data.getAsJsonArray("games")) {
			if (isWeb(g.getAsJsonObject()) != web) {
				continue;
			}
			for (JsonElement e : g.getAsJsonObject().getAsJsonArray("gifts")) {
				if (!ReplacementServer.text(e.getAsJsonObject(), "pic").isEmpty()) {
					list.add(giftJson(e.getAsJsonObject(), uid, request));
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", 0);
		reply.addProperty("errmsg", "");
		reply.add("gifts", list);
		return reply;
	}

	/** Page B of the mobile or web games, each with the keys left in its running gifts, and its gifts. */
	synchronized JsonObject games(Request request, boolean web) {
		String uid = user(request);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement g : data.getAsJsonArray("games")) {
			if (isWeb(g.getAsJsonObject()) == web) {
				all.add(g.getAsJsonObject());
			}
		}
		int size = data.get("game_page").getAsInt();
		int first = (request.page() - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = first; i < all.size() && i < first + size; i++) {
			JsonObject game = all.get(i);
			JsonObject o = new JsonObject();
			JsonArray giftList = new JsonArray();
			int left = 0;
			int total = 0;
			for (JsonElement e : game.getAsJsonArray("gifts")) {
				String id = e.getAsJsonObject().get("giftid").getAsString();
				left += ended(e.getAsJsonObject()) ? 0 : pools.get(id).size();
				total += pools.get(id).size() + handedOut.get(id).size();
				giftList.add(giftJson(e.getAsJsonObject(), uid, request));
			}
			o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
			o.addProperty("gamename", ReplacementServer.text(game, "gamename"));
			o.addProperty("amount", left);
			o.addProperty("totalnum", total);
			o.addProperty("iurl", "");
			o.addProperty("pic", "");
			o.add("gifts", giftList);
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("date", ReplacementServer.text(data, "date"));
		reply.addProperty("total", Math.max(1, (all.size() + size - 1) / size));
		reply.add("gift_list", list);
		return reply;
	}

	/** Page B of one game's gifts, the game found by pkg, else by gamename. */
	synchronized JsonObject giftList(Request request) {
		String uid = user(request);
		JsonObject game = null;
		for (JsonElement g : data.getAsJsonArray("games")) {
			JsonObject o = g.getAsJsonObject();
			if (ReplacementServer.text(o, "pkg").equals(request.param("pkg"))
					|| (game == null && ReplacementServer.text(o, "gamename").equals(request.param("gamename")))) {
				game = o;
			}
		}
		JsonArray list = new JsonArray();
		int total = 1;
		if (game != null) {
			JsonArray all = game.getAsJsonArray("gifts");
			int size = data.get("gift_page").getAsInt();
			total = Math.max(1, (all.size() + size - 1) / size);
			int first = (request.page() - 1) * size;
			for (int i = first; i < all.size() && i < first + size; i++) {
				list.add(giftJson(all.get(i).getAsJsonObject(), uid, request));
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("gamename", game == null ? "" : ReplacementServer.text(game, "gamename"));
		reply.addProperty("total", total);
		reply.add("gifts", list);
		return reply;
	}

	synchronized JsonObject detail(Request request) {
		JsonObject gift = gifts.get(request.param("giftid"));
		JsonObject reply = gift == null ? new JsonObject() : giftJson(gift, user(request), request);
		reply.addProperty("errcode", gift == null ? 1 : 0);
		reply.addProperty("errmsg", gift == null ? "礼包不存在" : "");
		return reply;
	}

	/**
	 * Hands the user one key from the gift's pool, or the key the user already has. Refuses a bad
	 * signature, an unknown or ended gift and an empty pool, with errcode and errmsg.
	 */
	synchronized JsonObject claim(Request request) throws Exception {
		String uid = request.param("U");
		String id = request.param("giftid");
		JsonObject gift = gifts.get(id);
		JsonObject reply = new JsonObject();
		String error = null;
		String key = null;
		if (uid == null || "-1".equals(uid) || !ReplacementServer.md5("uid=" + uid + "&giftid=" + id).equals(request.param("S"))) {
			error = "请先登录";
		} else if (gift == null) {
			error = "礼包不存在";
		} else if (handedOut.get(id).containsKey(uid)) {
			key = handedOut.get(id).get(uid);
		} else if (ended(gift)) {
			error = "礼包已过期";
		} else if (pools.get(id).isEmpty()) {
			error = "礼包已经领完了，下次早点来哦";
		} else {
			key = pools.get(id).removeFirst();
			handedOut.get(id).put(uid, key);
			List<String[]> mine = claims.get(uid);
			if (mine == null) {
				mine = new ArrayList<String[]>();
				claims.put(uid, mine);
			}
			mine.add(new String[] {id, key, today()});
		}
		reply.addProperty("errcode", error == null ? "0" : "1");
		reply.addProperty("errmsg", error == null ? "" : error);
		reply.addProperty("cdkey", key == null ? "" : key);
		return reply;
	}

	/** The user's keys grouped by the day they were claimed, newest day first. */
	synchronized JsonObject records(Request request) {
		String uid = user(request);
		JsonObject reply = new JsonObject();
		if (uid == null) {
			reply.addProperty("errcode", 1);
			reply.addProperty("errmsg", "请先登录");
			return reply;
		}
		Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
		List<String[]> mine = claims.containsKey(uid) ? claims.get(uid) : new ArrayList<String[]>();
		for (int i = mine.size() - 1; i >= 0; i--) {
			String[] claim = mine.get(i);
			JsonObject gift = gifts.get(claim[0]);
			JsonObject o = new JsonObject();
			o.addProperty("name", ReplacementServer.text(gameOfGift.get(claim[0]), "gamename") + " " + ReplacementServer.text(gift, "title"));
			o.addProperty("expire", ReplacementServer.text(gift, "endtime"));
			o.addProperty("key", claim[1]);
			if (!days.containsKey(claim[2])) {
				days.put(claim[2], new JsonArray());
			}
			days.get(claim[2]).add(o);
		}
		JsonArray record = new JsonArray();
		for (Map.Entry<String, JsonArray> day : days.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("date", day.getKey());
			o.add("gifts", day.getValue());
			record.add(o);
		}
		reply.addProperty("errcode", 0);
		reply.addProperty("errmsg", "");
		reply.addProperty("curdate", today());
		reply.add("record", record);
		return reply;
	}

}
