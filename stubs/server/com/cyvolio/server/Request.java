/* Part of the replacement server (see ReplacementServer): one request as it arrived. */
package com.cyvolio.server;

import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final String method;
	public final URI uri;
	public final Headers headers;
	public final byte[] body;
	/** The query's parameters, decoded. */
	public final Map<String, String> query;

	Request(String method, URI uri, Headers headers, byte[] body) {
		this.method = method;
		this.uri = uri;
		this.headers = headers;
		this.body = body;
		this.query = parse(uri.getRawQuery());
	}

	/** The last segment of the path, the endpoint's name. */
	public String name() {
		String path = uri.getPath();
		while (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String param(String key) {
		return query.get(key);
	}

	/** This server's address as the client reached it ("http://host:port"). */
	public String base() {
		return "http://" + headers.getFirst("Host");
	}

	/** The page that B asks for, 1 when absent or not a number. */
	public int page() {
		try {
			return Math.max(1, Integer.parseInt(param("B")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body read as form fields (a=1&amp;b=2). */
	public Map<String, String> form() {
		return parse(bodyText());
	}

	public static Map<String, String> parse(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return method + " " + uri;
	}
}
