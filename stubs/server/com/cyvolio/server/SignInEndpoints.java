/*
 * Part of the replacement server (see ReplacementServer): a plain stand-in for the sign-in service
 * behind the app's user and register SDKs, which is not rebuilt. It sends SMS codes (written to its
 * log instead of a phone), registers or logs in phones by code, logs in the accounts of
 * data/accounts.json by password, serves verify-code images and checks them, and binds QQ numbers
 * (bind_qq). The sessions it hands out are the shared ones of ServerState, so the other endpoints
 * accept them as U/S.
 */
package com.cyvolio.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SignInEndpoints {
	private static final Map<ReplacementServer, SignInEndpoints> INSTANCES = new HashMap<ReplacementServer, SignInEndpoints>();
	/** Segments a..g lit for each digit, bit 0 = a (top) ... bit 6 = g (middle). */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private final ReplacementServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();
	private final Map<String, String> phoneUids = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final Set<String> verifiedKeys = new HashSet<String>();
	private final Map<String, String> boundQQ = new HashMap<String, String>();
	private int nextUid;
	/** Every SMS that the service "sent", as "phone code". */
	public final List<String> smsLog = new CopyOnWriteArrayList<String>();

	public static synchronized SignInEndpoints of(ReplacementServer server) {
		return INSTANCES.get(server);
	}

	static void register(ReplacementServer server) {
		final SignInEndpoints e = new SignInEndpoints(server);
		synchronized (SignInEndpoints.class) {
			INSTANCES.put(server, e);
		}
		server.handle("reg_send_message", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return e.sendMessage(request.form());
			}
		});
		server.handle("reg_phone_register", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return e.phoneRegister(request.form());
			}
		});
		server.handle("user_login", new Endpoint() {
			@Override
			public Reply handle(Request request) throws Exception {
				return e.login(request.form());
			}
		});
		server.handle("user_logout", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				server.state().closeSession(request.form().get("sessionid"));
				return userReply(0, "");
			}
		});
		server.handle("user_verify_code", new Endpoint() {
			@Override
			public Reply handle(Request request) throws Exception {
				return "GET".equals(request.method) ? e.verifyImage(request.param("key")) : e.verifyCheck(request.form());
			}
		});
		server.handle("bind_qq", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return e.bindQQ(request.bodyText());
			}
		});
	}

	private SignInEndpoints(ReplacementServer server) {
		this.server = server;
		JsonObject data = ReplacementServer.data("accounts").getAsJsonObject();
		for (JsonElement account : data.getAsJsonArray("accounts")) {
			accounts.put(account.getAsJsonObject().get("UserName").getAsString(), account.getAsJsonObject());
		}
		nextUid = data.get("first_uid").getAsInt();
	}

	/** The last SMS code sent to phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The code of the verify image served for key, or null. */
	public synchronized String verifyCode(String key) {
		return verifyCodes.get(key);
	}

	public synchronized String boundQQ(String uid) {
		return boundQQ.get(uid);
	}

	private synchronized Reply sendMessage(Map<String, String> form) {
		String phone = form.get("phone");
		if (phone == null || phone.isEmpty()) {
			return registerReply(300, "缺少参数");
		}
		if (!phone.matches("1[0-9]{10}")) {
			return registerReply(301, "参数格式有误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		smsLog.add(phone + " " + code);
		System.out.println("[sign-in stand-in] SMS code " + code + " to " + phone);
		JsonObject reply = registerJson(200, "");
		reply.addProperty("verifytype", Integer.parseInt(form.containsKey("type") ? form.get("type") : "0"));
		return Reply.json(reply);
	}

	private synchronized Reply phoneRegister(Map<String, String> form) {
		String phone = form.get("phone");
		String code = form.get("code");
		if (phone == null || code == null || phone.isEmpty() || code.isEmpty()) {
			return registerReply(300, "缺少参数");
		}
		if (!code.equals(smsCodes.get(phone))) {
			return registerReply(600, "验证码错误");
		}
		smsCodes.remove(phone);
		String uid = phoneUids.get(phone);
		int result = 201;
		if (uid == null) {
			uid = String.valueOf(nextUid++);
			phoneUids.put(phone, uid);
			result = 200;
		}
		JsonObject reply = registerJson(result, "");
		reply.addProperty("user_id", Integer.parseInt(uid));
		reply.addProperty("sessionid", server.state().openSession(uid));
		return Reply.json(reply);
	}

	private synchronized Reply login(Map<String, String> form) throws Exception {
		String key = form.get("verifykey");
		if (key != null && !key.isEmpty() && !verifiedKeys.contains(key)) {
			return userReply(6, "需要验证码");
		}
		String name = form.get("account");
		JsonObject account = null;
		for (JsonObject a : accounts.values()) {
			String field = "1".equals(form.get("isuserid")) ? "UserID" : "UserName";
			if (a.get(field).getAsString().equals(name)) {
				account = a;
			}
		}
		if (account == null) {
			return userReply(2, "帐号不存在");
		}
		if (!ReplacementServer.md5(account.get("password").getAsString()).equalsIgnoreCase(form.get("password"))) {
			return userReply(3, "密码错误");
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", 0);
		reply.addProperty("errdesc", "");
		for (String field : new String[] { "UserName", "NickName", "ImgURL" }) {
			reply.addProperty(field, account.get(field).getAsString());
		}
		String uid = account.get("UserID").getAsString();
		reply.addProperty("UserID", uid);
		reply.addProperty("SessionID", server.state().openSession(uid));
		return Reply.json(reply);
	}

	/** A new 4-digit code for the client's key, drawn as seven-segment digits. */
	private synchronized Reply verifyImage(String key) throws Exception {
		if (key == null || key.isEmpty()) {
			return Reply.status(400);
		}
		String code = String.format("%04d", random.nextInt(10000));
		verifyCodes.put(key, code);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xf0f0e0));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x203060));
		for (int i = 0; i < 4; i++) {
			int x = 10 + i * 22, y = 6, w = 16, h = 28, t = 3;
			int lit = SEGMENTS[code.charAt(i) - '0'];
			int[][] rects = { { x, y, w, t }, { x + w - t, y, t, h / 2 }, { x + w - t, y + h / 2, t, h / 2 },
					{ x, y + h - t, w, t }, { x, y + h / 2, t, h / 2 }, { x, y, t, h / 2 }, { x, y + h / 2 - 1, w, t } };
			for (int s = 0; s < 7; s++) {
				if ((lit & (1 << s)) != 0) {
					g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Reply.bytes("image/png", png.toByteArray());
	}

	private synchronized Reply verifyCheck(Map<String, String> form) {
		String key = form.get("key");
		String code = verifyCodes.get(key);
		boolean preview = "1".equals(form.get("preview"));
		if (code == null) {
			return userReply(1, "验证码已失效");
		}
		if (!code.equalsIgnoreCase(form.get("code"))) {
			if (!preview) {
				verifyCodes.remove(key);
			}
			return userReply(1, "验证码错误");
		}
		if (!preview) {
			verifiedKeys.add(key);
		}
		return userReply(0, "");
	}

	/** The body is the app's protocol encoding (Base64) of {U, P, V, S, Q}; so is the answer. */
	private synchronized Reply bindQQ(String body) {
		JsonObject request = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8)).getAsJsonObject();
		String uid = request.get("U").getAsString();
		String qq = request.has("Q") ? request.get("Q").getAsString() : "";
		JsonObject reply = new JsonObject();
		if (!server.state().isSession(uid, request.get("S").getAsString())) {
			reply.addProperty("errcode", "1");
			reply.addProperty("errmsg", "登录已失效，请重新登录");
		} else if (!qq.matches("[1-9][0-9]{4,11}")) {
			reply.addProperty("errcode", "2");
			reply.addProperty("errmsg", "QQ号格式不正确");
		} else {
			boundQQ.put(uid, qq);
			reply.addProperty("errcode", "0");
			reply.addProperty("errmsg", "");
		}
		return Reply.text(Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static JsonObject registerJson(int code, String errmsg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("errmsg", errmsg);
		reply.addProperty("errno", code == 200 || code == 201 ? 0 : code);
		return reply;
	}

	private static Reply registerReply(int code, String errmsg) {
		return Reply.json(registerJson(code, errmsg));
	}

	private static Reply userReply(int errcode, String errdesc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", errcode);
		reply.addProperty("errdesc", errdesc);
		return Reply.json(reply);
	}

}
