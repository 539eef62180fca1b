package com.cyvolio.xlgameass.app;

import com.cyvolio.member.MemberUtil;
import com.cyvolio.xlgameass.utils.ConfigUtil;

/**
 * The server's addresses. Every URL is built on one base address, read from the system property
 * {@link #SERVER_PROPERTY}; the start and the tests point it at the replacement server. Each
 * endpoint is one path segment, so RequestBase's retry on the best node finds it too. The
 * addresses that callers use as they are, for answers that are the user's own, name the user;
 * so do the gift lists, whose gifts say whether this user claimed them and with which key.
 */
public class HttpSetting {
	public static final String SERVER_PROPERTY = "xlgameass.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	public static String SERVER() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	private static String url(String name) {
		return SERVER() + "/" + name;
	}

	/** Who asks, for the answers that are per user: uid (-1 logged out), device and session. */
	private static String user() {
		return "?U=" + ConfigUtil.getUid() + "&P=" + MemberUtil.getPeerId() + "&KID=" + ConfigUtil.getSessionId();
	}

	public static String URL_BIND_QQ() {
		return url("bind_qq");
	}

	public static String URL_CHKIN_RECORD() {
		return url("chkin_record") + user();
	}

	public static String URL_COIN_EXCHANGE_RECORD() {
		return url("coin_exchange_record") + user();
	}

	public static String URL_COIN_INCOME_RECORD() {
		return url("coin_income_record") + user();
	}

	public static String URL_DUIBA_AUTOLOGIN() {
		return url("duiba_autologin");
	}

	public static String URL_EXCHANGE_COIN() {
		return url("exchange_coin");
	}

	public static String URL_FOUND_GIFT() {
		return url("found_gift") + user();
	}

	public static String URL_FOUND_GLIST() {
		return url("found_glist") + "?";
	}

	public static String URL_FOUND_STRY() {
		return url("found_stry") + "?";
	}

	public static String URL_GAME_LSIT() {
		return url("game_lsit");
	}

	public static String URL_GAME_STRATEGY() {
		return url("game_strategy") + "?";
	}

	public static String URL_GET_GIFT() {
		return url("get_gift");
	}

	public static String URL_GET_GOLD_COIN() {
		return url("get_gold_coin");
	}

	public static String URL_GIFT_DETAIL() {
		return url("gift_detail") + "?";
	}

	public static String URL_GIFT_LIST() {
		return url("gift_list") + user();
	}

	public static String URL_GIFT_RECORD() {
		return url("gift_record") + user();
	}

	public static String URL_GOLD_EXCHANGE() {
		return url("gold_exchange");
	}

	public static String URL_GOLD_SHOP() {
		return url("gold_shop") + user();
	}

	public static String URL_NXFOUND_GIFT() {
		return url("nxfound_gift") + user();
	}

	public static String URL_PRAISE_STRY() {
		return url("praise_stry") + "?";
	}

	public static String URL_QUERY_COIN_INFO() {
		return url("query_coin_info") + user();
	}

	public static String URL_QUERY_CONF_INFO() {
		return url("query_conf_info") + "?";
	}

	public static String URL_QUERY_EXTENDED_TASK() {
		return url("query_extended_task") + user();
	}

	public static String URL_QUERY_GAME_INFO() {
		return url("query_game_info") + "?";
	}

	public static String URL_QUERY_GAME_IP() {
		return url("query_game_ip");
	}

	public static String URL_QUERY_GAME_LIST_ALL() {
		return url("query_game_list_all") + "?";
	}

	public static String URL_QUERY_MSGINFO() {
		return url("query_msginfo");
	}

	public static String URL_QUERY_NODE_LIST() {
		return url("query_node_list");
	}

	public static String URL_QUERY_RECOMMEND_ACTIVITY() {
		return url("query_recommend_activity");
	}

	public static String URL_RECOMEND_GAME() {
		return url("recomend_game");
	}

	public static String URL_RECOMEND_GIFT() {
		return url("recomend_gift") + user();
	}

	public static String URL_RECOMEND_STRY() {
		return url("recomend_stry");
	}

	public static String URL_REPORT_EXTENDED_TASK() {
		return url("report_extended_task");
	}

	public static String URL_REPORT_GAME_IP() {
		return url("report_game_ip");
	}

	public static String URL_STATE_SYS() {
		return url("state_sys");
	}
}
