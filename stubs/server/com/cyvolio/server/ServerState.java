/*
 * Part of the replacement server (see ReplacementServer): the state that several areas share, the
 * sessions that the sign-in stand-in hands out, each user's gold coins, and the analytics SDK's
 * online parameters (from data/online_config.json) that the update check and the register screen read.
 */
package com.cyvolio.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServerState {
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Double> coins = new HashMap<String, Double>();
	private final JsonObject onlineConfig = ReplacementServer.data("online_config").getAsJsonObject();

	/** A new session for uid, as the sign-in service hands it out. */
	public synchronized String openSession(String uid) {
		String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(session, uid);
		return session;
	}

	public synchronized void closeSession(String session) {
		sessions.remove(session);
	}

	/** True when session was handed out to uid and is still open. */
	public synchronized boolean isSession(String uid, String session) {
		return uid != null && session != null && uid.equals(sessions.get(session));
	}

	public synchronized double coins(String uid) {
		Double n = coins.get(uid);
		return n == null ? 0 : n;
	}

	/** Adds n (may be negative) to uid's coins and returns the new balance. */
	public synchronized double addCoins(String uid, double n) {
		double balance = coins(uid) + n;
		coins.put(uid, balance);
		return balance;
	}

	public synchronized JsonObject onlineConfig() {
		return onlineConfig.deepCopy();
	}

	/** Sets an online parameter, as the service's console would. */
	public synchronized void putOnlineConfig(String key, String value) {
		onlineConfig.addProperty(key, value);
	}
}
