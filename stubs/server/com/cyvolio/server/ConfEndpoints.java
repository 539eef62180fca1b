/*
 * Part of the replacement server (see ReplacementServer): the general config, URL_QUERY_CONF_INFO,
 * answered from data/conf.json for the channel that asks, and the analytics SDK's online parameters
 * (online_config), which the server's state holds.
 */
package com.cyvolio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class ConfEndpoints {
	static void register(final ReplacementServer server) {
		server.handle("query_conf_info", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				JsonObject conf = ReplacementServer.data("conf").getAsJsonObject();
				JsonObject items = conf.getAsJsonObject("default");
				String channel = request.param("channelid");
				if (channel != null && conf.has(channel)) {
					items = conf.getAsJsonObject(channel);
				}
				JsonArray list = new JsonArray();
				for (String key : items.keySet()) {
					JsonObject item = new JsonObject();
					item.addProperty("k", key);
					item.add("v", items.get(key));
					list.add(item);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("errcode", 0);
				reply.addProperty("errmsg", "ok");
				reply.add("conf_info", list);
				return Reply.json(reply);
			}
		});
		server.handle("online_config", new Endpoint() {
			@Override
			public Reply handle(Request request) {
				return Reply.json(server.state().onlineConfig());
			}
		});
	}
}
