/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a free loopback port.
 * Each area of the app registers its endpoints here; answers are computed from the request, the
 * data files in stubs/server/data and the server's state. Not part of the app.
 */
package com.cyvolio.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class ReplacementServer {
	/** The system property that the app's HttpSetting reads its base address from. */
	public static final String SERVER_PROPERTY = "xlgameass.server";

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final ServerState state = new ServerState();
	/** Every request that reached the server, oldest first. */
	public final List<Request> log = new CopyOnWriteArrayList<Request>();

	/** Starts a server with every area's endpoints and points the app at it. */
	public static ReplacementServer start() throws IOException {
		ReplacementServer server = new ReplacementServer();
		ConfEndpoints.register(server);
		GiftEndpoints.register(server);
		StryEndpoints.register(server);
		SignInEndpoints.register(server);
		GoldEndpoints.register(server);
		DownloadEndpoints.register(server);
		AccelEndpoints.register(server);
		ShellEndpoints.register(server);
		System.setProperty(SERVER_PROPERTY, server.baseUrl());
		return server;
	}

	private ReplacementServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public ServerState state() {
		return state;
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves requests whose path's last segment is name ("query_conf_info"). */
	public void handle(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** Serves the PNG files of stubs/server/data/&lt;folder&gt; at &lt;name&gt;?f=&lt;file name&gt;. */
	public void handleImages(String name, final String folder) {
		handle(name, new Endpoint() {
			@Override
			public Reply handle(Request request) throws IOException {
				String file = request.param("f");
				File f = dataFile(folder + "/" + file);
				if (file == null || file.contains("/") || file.contains("..") || !f.isFile()) {
					return Reply.status(404);
				}
				return Reply.bytes("image/png", Files.readAllBytes(f.toPath()));
			}
		});
	}

	/** The data's string field, "" when absent. */
	public static String text(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	/** The lower-case hex MD5 of s's UTF-8 bytes, as the app signs its requests. */
	public static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads stubs/server/data/&lt;name&gt;.json. */
	public static JsonElement data(String name) {
		try {
			byte[] bytes = Files.readAllBytes(dataFile(name + ".json").toPath());
			return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("no data file " + name, e);
		}
	}

	/** A file under stubs/server/data (the tests and the start run from the project's root). */
	public static File dataFile(String name) {
		return new File("stubs/server/data", name);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			InputStream in = exchange.getRequestBody();
			byte[] body = in.readAllBytes();
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
					exchange.getRequestHeaders(), body);
			log.add(request);
			Endpoint endpoint = endpoints.get(request.name());
			reply = endpoint == null ? Reply.status(404) : endpoint.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500);
		}
		reply.send(exchange);
	}
}
