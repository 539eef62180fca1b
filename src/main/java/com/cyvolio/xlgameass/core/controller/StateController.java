package com.cyvolio.xlgameass.core.controller;

import android.text.TextUtils;

import com.cyvolio.xlgameass.core.manager.StatManager;
import com.cyvolio.xlgameass.model.StateUrl;
import com.cyvolio.xlgameass.utils.SettingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The statistics sink: each call builds a StateUrl query (u = the event's type) with the event's
 * values and queues it to StatManager, which sends it to URL_STATE_SYS and keeps it for a retry.
 */
public class StateController {
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_SPEED_UP = 2;
	public static final int TYPE_SPEED_UP_LOG = 3;
	public static final int TYPE_SPEED_UP_EFFECT = 4;
	public static final int TYPE_GAME_START = 5;
	public static final int TYPE_RECOMMENDED_GAME = 6;
	public static final int TYPE_DOWNLOAD_GAME = 7;
	public static final int TYPE_ADD_GAME = 8;
	public static final int TYPE_MESSAGE = 9;
	public static final int TYPE_SETTING = 10;
	public static final int TYPE_FLOATING_DISPLAY = 11;
	public static final int TYPE_STRATEGY_ITEM = 12;

	private static StateController INSTANCE;
	private long mSpeedUpLogStartTime;

	public static StateController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StateController();
		}
		return INSTANCE;
	}

	public void login() {
		send(new StateUrl(TYPE_LOGIN));
	}

	/** from: 0 the main page's panel, 1 the floating window. */
	public void speedUp(int from) {
		send(new StateUrl(TYPE_SPEED_UP).addParam("from", from));
	}

	/** Marks the start of the attempt that the next speedUpLogInfo reports. */
	public void speedUpLogInfoStartTime() {
		mSpeedUpLogStartTime = System.currentTimeMillis() / 1000;
	}

	public void speedUpLogInfo(boolean ok, String code, String msg) {
		StateUrl url = new StateUrl(TYPE_SPEED_UP_LOG).addParam("ok", ok ? 1 : 0)
				.addParam("code", code).addParam("msg", encode(msg));
		if (mSpeedUpLogStartTime > 0) {
			url.addParam("st", mSpeedUpLogStartTime);
			mSpeedUpLogStartTime = 0;
		}
		send(url);
	}

	public void speedUpEffect(int before, int after) {
		send(new StateUrl(TYPE_SPEED_UP_EFFECT).addParam("before", before).addParam("after", after));
	}

	public void gameStart(String pkg, boolean vpnConnected) {
		send(new StateUrl(TYPE_GAME_START).addParam("pkg", pkg).addParam("vpn", vpnConnected ? 1 : 0));
	}

	/** action: 0 viewed, 1 downloaded, 2 download failed. */
	public void recommendedGame(String pkg, String name, String vcode, int action) {
		send(new StateUrl(TYPE_RECOMMENDED_GAME).addParam("pkg", pkg).addParam("name", encode(name))
				.addParam("vcode", vcode).addParam("action", action));
	}

	/** action: 1 the download button or a finished download, 2 download failed. */
	public void downloadGame(String pkg, String name, String vcode, int action) {
		send(new StateUrl(TYPE_DOWNLOAD_GAME).addParam("pkg", pkg).addParam("name", encode(name))
				.addParam("vcode", vcode).addParam("action", action));
	}

	public void addGame(String pkg, String name, String verCode) {
		send(new StateUrl(TYPE_ADD_GAME).addParam("pkg", pkg).addParam("name", encode(name))
				.addParam("vcode", verCode));
	}

	/** action: 0 new messages arrived, 1 a message was read. */
	public void messageStat(ArrayList<String> ids, int action) {
		send(new StateUrl(TYPE_MESSAGE).addParam("ids", encode(TextUtils.join(",", ids)))
				.addParam("action", action));
	}

	public void settingStat(SettingUtil.ENUMSETTING setting, int on) {
		send(new StateUrl(TYPE_SETTING).addParam("setting", setting.ordinal()).addParam("on", on));
	}

	public void floatingDisplay() {
		send(new StateUrl(TYPE_FLOATING_DISPLAY));
	}

	/** from: 0 the strategy screen, 1 the floating window. */
	public void strategyItem(String id, int from) {
		send(new StateUrl(TYPE_STRATEGY_ITEM).addParam("id", encode(id)).addParam("from", from));
	}

	private void send(StateUrl url) {
		StatManager.getInstance().addState(url.toString());
	}

	/** Free text goes into the query encoded, since StateUrl appends values as they are. */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
