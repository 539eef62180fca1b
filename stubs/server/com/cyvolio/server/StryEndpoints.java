/*
 * Part of the replacement server (see ReplacementServer): tab 1's strategies and tab 3's game
 * centre. The games with their strategies page by page, the recommended strategies, one game's
 * strategies by page and category, praising a strategy and taking the praise back (a count and a
 * praised flag kept per strategy since the server started), the game centre's games page by page
 * and its promotion, from data/stry.json. The strategy pages and the images are served here too.
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StryEndpoints {
	private final JsonObject data;
	private final List<JsonObject> games = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> strategies = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> gameOfStrategy = new HashMap<String, JsonObject>();
	/** Each strategy's praise count. */
	private final Map<String, Integer> praise = new HashMap<String, Integer>();
	/** The strategies whose last praise request praised them. */
	private final Set<String> praised = new HashSet<String>();

	private StryEndpoints() {
		data = ReplacementServer.data("stry").getAsJsonObject();
		for (JsonElement g : data.getAsJsonArray("games")) {
			JsonObject game = g.getAsJsonObject();
			games.add(game);
			for (JsonElement e : game.getAsJsonArray("strategys")) {
				JsonObject s = e.getAsJsonObject();
				String id = ReplacementServer.text(s, "id");
				strategies.put(id, s);
				gameOfStrategy.put(id, game);
				praise.put(id, s.get("praise").getAsInt());
			}
		}
	}

	static void register(ReplacementServer server) {
		final StryEndpoints s = new StryEndpoints();
		server.handle("recomend_stry", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.recommended(request));
			}
		});
		server.handle("found_stry", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.games(request));
			}
		});
		server.handle("game_strategy", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.gameStrategies(request));
			}
		});
		server.handle("praise_stry", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				JsonObject reply = s.praise(request);
				return reply == null ? Reply.status(404) : Reply.json(reply);
			}
		});
		server.handle("found_glist", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.gameCentre(request));
			}
		});
		server.handle("query_recommend_activity", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.promotion(request));
			}
		});
		server.handle("stry_page", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				String page = s.page(request.param("id"));
				return page == null ? Reply.status(404)
						: new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.handleImages("stry_file", "stry");
	}


	/** The page B asks for, 1 when absent or not a number. */

	private static int pages(int count, int size) {
		return Math.max(1, (count + size - 1) / size);
	}


	private static String file(Request request, String name) {
		return name.isEmpty() ? "" : request.base() + "/stry_file?f=" + name;
	}

	/** One strategy as the app's model.StryMoreDetail reads it. */
	private synchronized JsonObject strategyJson(JsonObject s, Request request) {
		String id = ReplacementServer.text(s, "id");
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", ReplacementServer.text(s, "title"));
		o.addProperty("date", ReplacementServer.text(s, "date"));
		o.addProperty("content", request.base() + "/stry_page?id=" + id);
		o.addProperty("js", ReplacementServer.text(s, "js"));
		o.addProperty("praise", String.valueOf(praise.get(id)));
		o.addProperty("ispraise", praised.contains(id) ? "1" : "0");
		o.addProperty("stytype", ReplacementServer.text(s, "stytype"));
		o.addProperty("pic", "");
		o.add("category", s.get("category"));
		return o;
	}

	/** The recommended strategies, as model.FoundRecommendStry reads them; pic "" has no slide. */
	JsonObject recommended(Request request) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("recommend")) {
			String id = ReplacementServer.text(e.getAsJsonObject(), "id");
			JsonObject s = strategyJson(strategies.get(id), request);
			JsonObject game = gameOfStrategy.get(id);
			JsonObject o = new JsonObject();
			o.addProperty("id", Integer.parseInt(id));
			o.addProperty("title", ReplacementServer.text(s, "title"));
			o.addProperty("abst", ReplacementServer.text(strategies.get(id), "body"));
			o.addProperty("pic", file(request, ReplacementServer.text(e.getAsJsonObject(), "pic")));
			o.addProperty("content", ReplacementServer.text(s, "content"));
			o.addProperty("js", ReplacementServer.text(s, "js"));
			o.addProperty("gamename", ReplacementServer.text(game, "gamename"));
			o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
			o.addProperty("praise", ReplacementServer.text(s, "praise"));
			o.addProperty("ispraise", ReplacementServer.text(s, "ispraise"));
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", 0);
		reply.addProperty("errmsg", "");
		reply.add("strategys", list);
		return reply;
	}

	/** Page B of the games, each with its strategies (model.FoundStryList). */
	JsonObject games(Request request) {
		int size = data.get("game_page").getAsInt();
		int first = (request.page() - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = first; i < games.size() && i < first + size; i++) {
			JsonObject game = games.get(i);
			JsonArray strys = new JsonArray();
			for (JsonElement e : game.getAsJsonArray("strategys")) {
				strys.add(strategyJson(e.getAsJsonObject(), request));
			}
			JsonObject o = new JsonObject();
			o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
			o.addProperty("gamename", ReplacementServer.text(game, "gamename"));
			o.addProperty("iurl", file(request, ReplacementServer.text(game, "icon")));
			o.addProperty("totalnum", strys.size());
			o.add("strategys", strys);
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("date", ReplacementServer.text(data, "date"));
		reply.addProperty("total", pages(games.size(), size));
		reply.add("strategy_list", list);
		return reply;
	}

	/**
	 * One game's strategies (model.QueryStryDetailResponse), the game found by pkg, else by
	 * gamename: those in category (none or "0": all), page B, or all of them when B is absent.
	 */
	JsonObject gameStrategies(Request request) {
		JsonObject game = null;
		for (JsonObject o : games) {
			if (ReplacementServer.text(o, "pkg").equals(request.param("pkg"))
					|| (game == null && ReplacementServer.text(o, "gamename").equals(request.param("gamename")))) {
				game = o;
			}
		}
		String category = request.param("category");
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonArray categories = new JsonArray();
		if (game != null) {
			categories = game.getAsJsonArray("categories");
			for (JsonElement e : game.getAsJsonArray("strategys")) {
				JsonObject s = e.getAsJsonObject();
				if (category == null || category.equals("0")
						|| s.getAsJsonArray("category").contains(new JsonPrimitive(category))) {
					found.add(s);
				}
			}
		}
		int size = request.param("B") == null ? Math.max(1, found.size()) : data.get("stry_page").getAsInt();
		int first = (request.page() - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = first; i < found.size() && i < first + size; i++) {
			list.add(strategyJson(found.get(i), request));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", "0");
		reply.addProperty("errmsg", "");
		reply.addProperty("gamename", game == null ? "" : ReplacementServer.text(game, "gamename"));
		reply.addProperty("total", pages(found.size(), size));
		reply.add("categorylist", categories);
		reply.add("strategys", list);
		return reply;
	}

	/** T=1 praises the strategy, T=0 takes the praise back; null for an unknown strategy. */
	synchronized JsonObject praise(Request request) {
		String id = request.param("strategyid");
		if (id == null || !praise.containsKey(id)) {
			return null;
		}
		if ("1".equals(request.param("T"))) {
			praise.put(id, praise.get(id) + 1);
			praised.add(id);
		} else {
			praise.put(id, Math.max(0, praise.get(id) - 1));
			praised.remove(id);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", 0);
		reply.addProperty("praise", String.valueOf(praise.get(id)));
		return reply;
	}

	/** Page B of the game centre's games (model.FoundRecmdGameList). */
	JsonObject gameCentre(Request request) {
		int size = data.get("glist_page").getAsInt();
		int first = (request.page() - 1) * size;
		JsonArray list = new JsonArray();
		for (int i = first; i < games.size() && i < first + size; i++) {
			JsonObject game = games.get(i);
			JsonArray images = new JsonArray();
			for (JsonElement e : game.getAsJsonArray("images")) {
				images.add(file(request, e.getAsString()));
			}
			JsonObject o = new JsonObject();
			o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
			o.addProperty("name", ReplacementServer.text(game, "gamename"));
			o.addProperty("iurl", file(request, ReplacementServer.text(game, "icon")));
			o.addProperty("size", ReplacementServer.text(game, "size"));
			o.addProperty("vcode", ReplacementServer.text(game, "vcode"));
			o.addProperty("vname", ReplacementServer.text(game, "vname"));
			o.addProperty("time", ReplacementServer.text(game, "time"));
			o.addProperty("content", ReplacementServer.text(game, "content"));
			o.add("images", images);
			list.add(o);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", pages(games.size(), size));
		reply.add("game_list", list);
		return reply;
	}

	/** The game centre's banner: its picture and the page it opens (model.GameCenterPromotion). */
	JsonObject promotion(Request request) {
		JsonObject promo = data.getAsJsonObject("promotion");
		JsonObject o = new JsonObject();
		o.addProperty("pic", file(request, ReplacementServer.text(promo, "pic")));
		o.addProperty("images", request.base() + "/stry_page?id=" + ReplacementServer.text(promo, "id"));
		JsonArray list = new JsonArray();
		list.add(o);
		JsonObject reply = new JsonObject();
		reply.add("game_list", list);
		return reply;
	}

	/** A strategy's page, the one that the detail screen shows. */
	String page(String id) {
		JsonObject s = id == null ? null : strategies.get(id);
		if (s == null) {
			return null;
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + ReplacementServer.text(s, "title") + "</title></head><body>"
				+ "<div id=\"top\">" + ReplacementServer.text(gameOfStrategy.get(id), "gamename") + "</div>"
				+ "<h3>" + ReplacementServer.text(s, "title") + "</h3><p>" + ReplacementServer.text(s, "date") + "</p><p>" + ReplacementServer.text(s, "body")
				+ "</p></body></html>";
	}
}
