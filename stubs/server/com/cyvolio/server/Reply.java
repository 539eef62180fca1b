/* Part of the replacement server (see ReplacementServer): an answer to send back. */
package com.cyvolio.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Reply {
	private static final Gson GSON = new Gson();

	public final int status;
	public final String type;
	public final byte[] body;

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	public static Reply json(JsonElement json) {
		return text(GSON.toJson(json));
	}

	public static Reply text(String text) {
		return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	public static Reply status(int status) {
		return new Reply(status, "text/plain", new byte[0]);
	}

	/** Sends this reply; a reply that adds headers or streams its body overrides it. */
	public void send(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
