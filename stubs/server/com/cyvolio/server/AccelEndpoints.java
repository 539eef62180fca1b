/*
 * Part of the replacement server (see ReplacementServer): tab 2 and the acceleration, from
 * data/accel.json. The node list (with a key and timestamp handed out per request) and the game
 * servers' addresses go out in the app's protocol encoding (Base64, as the native stand-in decodes
 * it); the addresses that the app reports are kept per game and join those of the data. Also the
 * "my games" details of the packages the app sends, the recommended games, the messages and the
 * whole game list by ranges. The node itself is AccelNode.
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * register builds one instance whose handlers all share it, and starts a node for each listed node
 * address, though AccelNode keeps only the first. Games are keyed by package in the data's order,
 * which sets the order of myGames and the 1-based ranges of allGames, where a B or E that is not a
 * number counts as 0. report adds "ip|port|type" strings per package, and gameIps puts a game's
 * data addresses first, then the reported ones, dropping duplicates. The methods that touch the
 * reported sets are synchronized; the rest read only what the constructor loaded, with URLs built
 * under the request's base.
 */
class AccelEndpoints {
	private final JsonObject data;
	private final Map<String, JsonObject> games = new LinkedHashMap<String, JsonObject>();
	/** The addresses reported for each game, "ip|port|type". */
	private final Map<String, Set<String>> reported = new LinkedHashMap<String, Set<String>>();

	private AccelEndpoints() {
		data = ReplacementServer.data("accel").getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("games")) {
			games.put(e.getAsJsonObject().get("pkg").getAsString(), e.getAsJsonObject());
		}
	}

	static void register(ReplacementServer server) {
		final AccelEndpoints a = new AccelEndpoints();
		for (JsonElement n : a.data.getAsJsonArray("nodes")) {
			AccelNode.start(n.getAsJsonObject().get("ip").getAsString());
		}
		server.handle("query_node_list", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return encoded(a.nodeList());
			}
		});
		server.handle("query_game_ip", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return encoded(a.gameIps(JsonParser.parseString(request.bodyText()).getAsJsonObject()));
			}
		});
		server.handle("report_game_ip", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(a.report(JsonParser.parseString(request.bodyText()).getAsJsonObject()));
			}
		});
		server.handle("game_lsit", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(a.myGames(JsonParser.parseString(request.bodyText()).getAsJsonObject(), request.base()));
			}
		});
		server.handle("recomend_game", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(a.recommended(request.base()));
			}
		});
		server.handle("query_msginfo", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				JsonObject reply = new JsonObject();
				reply.addProperty("errcode", 0);
				reply.addProperty("errmsg", "");
				reply.add("message", a.data.getAsJsonArray("messages"));
				return Reply.json(reply);
			}
		});
		server.handle("query_game_list_all", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(a.allGames(number(request.param("B")), number(request.param("E")), request.base()));
			}
		});
	}

	private synchronized Set<String> reported(String pkg) {
		Set<String> set = reported.get(pkg);
		return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(set);
	}

	private synchronized JsonObject nodeList() {
		JsonObject reply = ok();
		reply.addProperty("acckey", UUID.randomUUID().toString().replace("-", ""));
		reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		reply.add("nodelist", data.getAsJsonArray("nodes"));
		return reply;
	}

	private synchronized JsonObject gameIps(JsonObject req) {
		JsonArray iplist = new JsonArray();
		for (JsonElement p : array(req, "game_list")) {
			JsonObject game = games.get(p.getAsString());
			if (game == null) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("pkgname", p.getAsString());
			item.addProperty("totalacc", game.get("totalacc").getAsInt());
			JsonArray list = new JsonArray();
			Set<String> seen = new LinkedHashSet<String>();
			for (JsonElement e : game.getAsJsonArray("ips")) {
				JsonObject ip = e.getAsJsonObject();
				seen.add(ip.get("ip").getAsString() + "|" + ip.get("port").getAsString() + "|" + ip.get("type").getAsString());
			}
			seen.addAll(reported(p.getAsString()));
			for (String s : seen) {
				String[] f = s.split("\\|");
				JsonObject ip = new JsonObject();
				ip.addProperty("ip", f[0]);
				ip.addProperty("port", f[1]);
				ip.addProperty("type", f[2]);
				list.add(ip);
			}
			item.add("list", list);
			item.add("blacklist", game.getAsJsonArray("blacklist"));
			iplist.add(item);
		}
		JsonObject reply = ok();
		reply.add("iplist", iplist);
		return reply;
	}

	private synchronized JsonObject report(JsonObject req) {
		String pkg = req.has("packagename") ? req.get("packagename").getAsString() : "";
		JsonArray ips = array(req, "ip_list");
		JsonObject reply = new JsonObject();
		if (pkg.isEmpty() || ips.size() == 0) {
			reply.addProperty("errcode", "1");
			reply.addProperty("errmsg", "no package or no address");
			return reply;
		}
		Set<String> set = reported.get(pkg);
		if (set == null) {
			set = new LinkedHashSet<String>();
			reported.put(pkg, set);
		}
		for (JsonElement e : ips) {
			JsonObject ip = e.getAsJsonObject();
			set.add(ip.get("ip").getAsString() + "|" + ip.get("port").getAsString() + "|" + ip.get("type").getAsString());
		}
		reply.addProperty("errcode", "0");
		reply.addProperty("errmsg", "ok");
		return reply;
	}

	private JsonObject myGames(JsonObject req, String base) {
		Set<String> asked = new LinkedHashSet<String>();
		for (JsonElement p : array(req, "game_list")) {
			asked.add(p.getAsString());
		}
		JsonArray list = new JsonArray();
		for (JsonObject game : games.values()) {
			if (!asked.contains(game.get("pkg").getAsString())) {
				continue;
			}
			JsonObject o = common(game, base);
			for (String key : new String[] {"strategy", "gift", "mainip"}) {
				o.add(key, game.get(key));
			}
			o.add("isrecommend", game.get("isrecommend"));
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("local_phoneno", "");
		reply.add("game_list", list);
		return reply;
	}

	private JsonObject recommended(String base) {
		JsonArray list = new JsonArray();
		for (JsonElement p : data.getAsJsonArray("recommend")) {
			JsonObject game = games.get(p.getAsString());
			JsonObject o = common(game, base);
			o.addProperty("pic", o.get("iurl").getAsString());
			o.add("images", new JsonArray());
			o.addProperty("content", game.get("name").getAsString() + "，" + game.get("vname").getAsString() + " 版。");
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", list.size());
		reply.add("game_list", list);
		return reply;
	}

	/** Games begin..end, 1-based and inclusive; none past the end. */
	private JsonObject allGames(int begin, int end, String base) {
		List<JsonObject> all = new ArrayList<JsonObject>(games.values());
		JsonArray list = new JsonArray();
		for (int i = Math.max(begin, 1); i <= end && i <= all.size(); i++) {
			JsonObject o = common(all.get(i - 1), base);
			o.addProperty("size", Long.parseLong(o.get("size").getAsString()));
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.add("game_list", list);
		return reply;
	}

	/** The fields that every game list shares; the files and icons are served on this server. */
	private static JsonObject common(JsonObject game, String base) {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"pkg", "name", "vname", "vcode", "size", "time"}) {
			o.add(key, game.get(key));
		}
		String icon = game.get("icon").getAsString();
		o.addProperty("iurl", icon.isEmpty() ? "" : base + "/stry_file?f=" + icon);
		o.addProperty("gurl", base + "/games/" + game.get("file").getAsString());
		JsonArray curl = new JsonArray();
		curl.add(base + "/mirror/" + game.get("file").getAsString());
		o.add("curl", curl);
		return o;
	}

	private static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", "0");
		reply.addProperty("errmsg", "");
		return reply;
	}

	private static Reply encoded(JsonObject json) {
		return Reply.text(Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static JsonArray array(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
