/*
 * Part of the replacement server (see ReplacementServer): the app shell's services. The update
 * check answers whether data/shell.json names a version newer than the version code asked about
 * (and serves its package); feedback keeps each reply with the contact sent along; the log upload
 * keeps each uploaded zip with its string parts.
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ShellEndpoints {
	/** One feedback reply as it came. */
	public static class Feedback {
		public final String content;
		public final JsonObject contact;

		Feedback(String content, JsonObject contact) {
			this.content = content;
			this.contact = contact;
		}
	}

	/** One log upload: its string parts and the zip. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileName;
		public byte[] zip;
	}

	private static final Map<ReplacementServer, ShellEndpoints> byServer = new WeakHashMap<ReplacementServer, ShellEndpoints>();
	private final JsonObject update;
	private final List<Feedback> feedback = new ArrayList<Feedback>();
	private final List<Upload> uploads = new ArrayList<Upload>();

	private ShellEndpoints() {
		update = ReplacementServer.data("shell").getAsJsonObject().getAsJsonObject("update");
	}

	static void register(ReplacementServer server) {
		final ShellEndpoints s = new ShellEndpoints();
		synchronized (byServer) {
			byServer.put(server, s);
		}
		server.handle("check_update", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.checkUpdate(request));
			}
		});
		server.handle("update_file", new Endpoint() {
			@Override
			public Reply handle(Request request) throws Exception {
				File file = ReplacementServer.dataFile("shell/" + s.update.get("file").getAsString());
				return Reply.bytes("application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
			}
		});
		server.handle("feedback", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(s.feedback(JsonParser.parseString(request.bodyText()).getAsJsonObject()));
			}
		});
		server.handle("UploadUserLog", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				Upload upload = parseMultipart(request);
				if (upload == null || upload.zip == null) {
					return Reply.status(400);
				}
				synchronized (s) {
					s.uploads.add(upload);
				}
				return Reply.text("{\"errcode\":0}");
			}
		});
	}

	/** This area's endpoints on server. */
	public static ShellEndpoints of(ReplacementServer server) {
		synchronized (byServer) {
			return byServer.get(server);
		}
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<Feedback>(feedback);
	}

	public synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(uploads);
	}

	JsonObject checkUpdate(Request request) {
		int asked;
		try {
			asked = Integer.parseInt(request.param("versioncode"));
		} catch (NumberFormatException e) {
			asked = 0;
		}
		JsonObject reply = new JsonObject();
		boolean newer = update.get("version_code").getAsInt() > asked;
		reply.addProperty("update", newer);
		if (newer) {
			StringBuilder log = new StringBuilder();
			for (JsonElement line : update.getAsJsonArray("update_log")) {
				log.append(line.getAsString()).append('\n');
			}
			reply.addProperty("version", update.get("version").getAsString());
			reply.addProperty("target_size", update.get("target_size").getAsString());
			reply.addProperty("update_log", log.toString());
			reply.addProperty("path", request.base() + "/update_file");
		}
		return reply;
	}

	/** Keeps each non-empty reply; a request with an empty one is refused whole. */
	synchronized JsonObject feedback(JsonObject body) {
		JsonArray replies = body.has("replies") ? body.getAsJsonArray("replies") : new JsonArray();
		JsonObject contact = body.has("contact") ? body.getAsJsonObject("contact") : new JsonObject();
		JsonObject reply = new JsonObject();
		for (JsonElement r : replies) {
			if (r.getAsString().trim().isEmpty()) {
				reply.addProperty("errcode", 1);
				reply.addProperty("errmsg", "反馈内容为空");
				return reply;
			}
		}
		for (JsonElement r : replies) {
			feedback.add(new Feedback(r.getAsString(), contact));
		}
		reply.addProperty("errcode", 0);
		reply.addProperty("errmsg", "");
		reply.addProperty("received", replies.size());
		return reply;
	}

	/** The string parts and the (single) file part of a multipart/form-data body, or null. */
	static Upload parseMultipart(Request request) {
		String type = request.headers.getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0];
		byte[] body = request.body;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Upload upload = new Upload();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				upload.fileName = fileName;
				upload.zip = content;
			} else if (name != null) {
				upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return upload;
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
