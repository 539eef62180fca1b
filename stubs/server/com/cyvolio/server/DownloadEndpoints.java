/*
 * Part of the replacement server (see ReplacementServer): the statistics sink URL_STATE_SYS, which
 * records every report that arrives (or answers 503 while a test has it down); URL_QUERY_GAME_INFO,
 * a game's download parameters from data/downloads.json; and the game files themselves, bytes made
 * from the file's name at the size the data gives, streamed at about 800 KB/s with byte ranges so
 * that a download can be paused and resumed.
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadEndpoints {
	private static final Map<ReplacementServer, DownloadEndpoints> INSTANCES = new HashMap<ReplacementServer, DownloadEndpoints>();
	private static final int CHUNK = 16 * 1024;
	private static final int CHUNK_PAUSE_MS = 20;

	/** The query of each report that reached state_sys, oldest first. */
	public final List<Map<String, String>> stats = new CopyOnWriteArrayList<Map<String, String>>();
	/** While true, state_sys answers 503, as a server that is down. */
	public volatile boolean statsDown;
	private final Map<String, JsonObject> gamesByPkg = new HashMap<String, JsonObject>();
	private final Map<String, JsonObject> gamesByFile = new HashMap<String, JsonObject>();

	public static synchronized DownloadEndpoints of(ReplacementServer server) {
		return INSTANCES.get(server);
	}

	static void register(ReplacementServer server) {
		final DownloadEndpoints d = new DownloadEndpoints();
		synchronized (DownloadEndpoints.class) {
			INSTANCES.put(server, d);
		}
		server.handle("state_sys", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				if (d.statsDown) {
					return Reply.status(503);
				}
				d.stats.add(request.query);
				return Reply.text("");
			}
		});
		server.handle("query_game_info", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				JsonObject game = d.gamesByPkg.get(request.param("pkg"));
				return game == null ? Reply.status(404) : Reply.json(gameInfo(game, request));
			}
		});
		for (JsonElement e : ReplacementServer.data("downloads").getAsJsonObject().getAsJsonArray("games")) {
			JsonObject game = e.getAsJsonObject();
			d.gamesByPkg.put(ReplacementServer.text(game, "pkg"), game);
			d.gamesByFile.put(ReplacementServer.text(game, "file"), game);
			server.handle(ReplacementServer.text(game, "file"), new Endpoint() {
				@Override
				public Reply handle(Request request) {
					return d.file(request);
				}
			});
		}
	}

	/** The bytes of a game file: the same for the same name and size. */
	public static byte[] fileBytes(String file, int size) {
		byte[] bytes = new byte[size];
		new Random(file.hashCode()).nextBytes(bytes);
		return bytes;
	}

	/** The game as the app's model.GameInfo reads it; the file and its mirror are on this server. */
	private static JsonObject gameInfo(JsonObject game, Request request) {
		String base = request.base();
		JsonObject o = new JsonObject();
		o.addProperty("pkg", ReplacementServer.text(game, "pkg"));
		o.addProperty("name", ReplacementServer.text(game, "name"));
		o.addProperty("gurl", base + "/games/" + ReplacementServer.text(game, "file"));
		JsonArray curl = new JsonArray();
		curl.add(base + "/mirror/" + ReplacementServer.text(game, "file"));
		o.add("curl", curl);
		o.addProperty("vcode", ReplacementServer.text(game, "vcode"));
		o.addProperty("size", game.get("size").getAsLong());
		String icon = ReplacementServer.text(game, "icon");
		o.addProperty("iurl", icon.isEmpty() ? "" : base + "/stry_file?f=" + icon);
		o.addProperty("isrecommend", game.get("isrecommend").getAsInt());
		return o;
	}

	/** The whole file, or from the first byte that a "Range: bytes=N-" asks for. */
	private Reply file(Request request) {
		JsonObject game = gamesByFile.get(request.name());
		byte[] bytes = fileBytes(request.name(), game.get("size").getAsInt());
		String range = request.headers.getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= bytes.length) {
				return Reply.status(416);
			}
		}
		return new FileReply(from == 0 ? 200 : 206, bytes, from);
	}


	/** Streams the file from a byte on, a chunk at a time. */
	private static class FileReply extends Reply {
		private final int from;

		FileReply(int status, byte[] bytes, int from) {
			super(status, "application/vnd.android.package-archive", bytes);
			this.from = from;
		}

		@Override
		public void send(HttpExchange exchange) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (status == 206) {
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
			exchange.sendResponseHeaders(status, body.length - from);
			OutputStream out = exchange.getResponseBody();
			try {
				for (int i = from; i < body.length; i += CHUNK) {
					out.write(body, i, Math.min(CHUNK, body.length - i));
					out.flush();
					Thread.sleep(CHUNK_PAUSE_MS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				out.close();
			}
		}
	}
}
